package common

import android.content.Context
import android.util.Log
import app.widget.ErrorLog

/** Reports failures: logs them and, where a context is given, tells the user. */
object ErrorReporter {
    private const val TAG = "ErrorReporter"

    fun logException(e: Throwable) {
        Log.e(TAG, e.message ?: e.javaClass.name, e)
    }

    fun logExceptionWithContext(context: Context, e: Throwable) = ErrorLog.report(context, e)

    fun report(e: Throwable, context: Context? = null) {
        if (context != null) ErrorLog.report(context, e) else logException(e)
    }

    fun reportException(context: Context, e: Throwable) = ErrorLog.report(context, e)

    /** No activity can handle what the user asked for. */
    fun handleActivityNotFound(context: Context) = ErrorLog.reportNoActivity(context)

    fun showActivityNotFound(context: Context) = ErrorLog.reportNoActivity(context)

    /** An activity was found but could not be started. */
    fun showActivityError(context: Context) = ErrorLog.report(context)

    fun showError(context: Context) = ErrorLog.report(context)
}
