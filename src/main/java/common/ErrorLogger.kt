package common

import app.widget.ErrorLog

/** Logs failures the caller recovers from. */
object ErrorLogger {
    fun log(throwable: Throwable) = ErrorLog.log(throwable)
}
