package app

import app.widget.ErrorLog

/** Reports a failure the caller recovers from. */
object ExceptionReporter {
    fun report(e: Exception) = ErrorLog.report(e)
}
