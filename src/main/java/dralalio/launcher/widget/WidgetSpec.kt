package dralalio.launcher.widget

/** A hosted widget as the widget row shows it. */
typealias WidgetSpec = HomeWidget
