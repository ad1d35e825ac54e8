package app.widget

import android.util.Log

/** Debug-build hooks: a hook sees every uncaught exception before the previous handler does. */
object DebugHooks {
    interface Hook {
        fun onUncaughtException(thread: Thread, throwable: Throwable)
    }

    /** Logs the uncaught exception with the thread it was thrown on. */
    class DefaultHook : Hook {
        override fun onUncaughtException(thread: Thread, throwable: Throwable) {
            Log.e("DebugHooks", "Uncaught exception on thread ${thread.name}", throwable)
        }
    }

    fun install(hook: Hook) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            hook.onUncaughtException(thread, throwable)
            previous?.uncaughtException(thread, throwable)
        }
    }
}
