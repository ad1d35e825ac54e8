package app.widget

/** The error reporter under the name the shortcut and icon code give it. */
typealias ErrorReporter = common.ErrorReporter
