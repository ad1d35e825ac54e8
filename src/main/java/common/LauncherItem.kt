package common

/** A launcher list item of one app and user, under the name the stored-shortcut item extends. */
typealias LauncherItem = app.widget.ShortcutInfo2
