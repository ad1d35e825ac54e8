package common

import android.util.Log

private const val TAG = "Launcher"

/** Logs a failure that the caller recovers from. */
fun Throwable.reportError() {
    Log.e(TAG, message ?: javaClass.name, this)
}

fun reportException(throwable: Throwable) = throwable.reportError()
