package common

/**
 * The item a widget is being chosen for: the hosted widget to replace, or null for a new one.
 */
typealias WidgetSpec = app.widget.ShortcutInfo2
