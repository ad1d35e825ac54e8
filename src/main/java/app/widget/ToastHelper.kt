package app.widget

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.annotation.StringRes
import dralalio.launcher.R

/** Short messages to the user about shortcut actions. */
object ToastHelper {
    private var appContext: Context? = null

    /** Gives the context the context-free messages are shown with. */
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun show(context: Context, @StringRes text: Int) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /** A pin request could not be accepted. */
    fun showPinFailure(context: Context) = show(context, R.string.error_pin_failed)

    /** The activity could not be started. */
    fun showStartFailure(context: Context) = show(context, R.string.error_activity_start_failed)

    /** Logs [e] and, once a context was given, shows its message. */
    fun showException(e: Throwable) {
        Log.e("ToastHelper", e.message ?: e.javaClass.name, e)
        appContext?.let { Toast.makeText(it, e.message ?: e.javaClass.name, Toast.LENGTH_LONG).show() }
    }
}
