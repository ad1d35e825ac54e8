package common

import app.widget.ErrorLog

/** Reports failures that point at a bug. */
object LauncherBugs {
    fun report(throwable: Throwable) = ErrorLog.report(throwable)

    fun logError(throwable: Throwable, message: String) = ErrorLog.log(throwable, message)
}
