package app.widget

/** Logs this failure. */
fun Throwable.logError() = ErrorLog.report(this)
