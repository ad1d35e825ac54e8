package common

import android.content.Context

/** Logs the failure and tells the user that the action failed. */
fun Throwable.showError(context: Context) = ErrorReporter.reportException(context, this)
