package app.widget

/** The error log under the name the shortcut update task uses. */
typealias Logger = ErrorLog
