package dralalio.launcher.icon

/** The icon loader under the name the widget screens keep it by. */
typealias IconCache = IconLoader
