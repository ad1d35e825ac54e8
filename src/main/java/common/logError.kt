package common

import app.widget.ErrorLog

/** Logs this failure; the caller recovers from it. */
fun Throwable.logError() = ErrorLog.log(this)
