package app.widget

import android.content.Context

/** Logs this failure and tells the user that the action failed. */
fun Throwable.reportError(context: Context) = ErrorLog.report(context, this)
