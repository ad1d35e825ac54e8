package app.widget

import android.content.Context
import android.util.Log
import android.widget.Toast
import dralalio.launcher.R

/**
 * Reports failures: logs them and, where a context is given, tells the user with a short toast.
 */
object ErrorLog {
    private const val TAG = "ErrorLog"

    fun log(throwable: Throwable) = report(throwable)

    fun report(throwable: Throwable) {
        Log.e(TAG, throwable.message ?: throwable.javaClass.name, throwable)
    }

    /** Logs a failure the caller recovers from, with an optional note. */
    fun log(throwable: Throwable, message: String? = null) {
        Log.w(TAG, message ?: throwable.message ?: throwable.javaClass.name, throwable)
    }

    fun logError(throwable: Throwable) = log(throwable)

    /** The reporter itself, for callers that reach it as an instance. */
    val instance: ErrorLog get() = this

    /** Something the user asked for failed. */
    fun report(context: Context) {
        Log.e(TAG, "action failed")
        toast(context, R.string.error_log_generic)
    }

    fun report(context: Context, throwable: Throwable) {
        report(throwable)
        toast(context, R.string.error_log_generic)
    }

    fun reportError(context: Context, exception: Exception) = report(context, exception)

    /** No app can open what the user tapped. */
    fun reportNoActivity(context: Context) {
        Log.e(TAG, "no activity found")
        toast(context, R.string.error_log_no_activity)
    }

    fun showNoAppFound(context: Context) = reportNoActivity(context)

    fun logException(context: Context, throwable: Throwable) = report(context, throwable)

    /** A service of the launcher is enabled but not running. */
    fun reportBrokenService(context: Context) {
        Log.e(TAG, "service not connected")
        toast(context, R.string.error_log_broken_service)
    }

    /** The requested information is not available. */
    fun showUnavailable(context: Context) {
        toast(context, R.string.error_log_unavailable)
    }

    private fun toast(context: Context, text: Int) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
