package common

import android.app.Activity
import android.os.IBinder

object WindowTokens {
    /** The token of the activity's window, or null while the window is not attached. */
    fun get(activity: Activity): IBinder? = activity.window?.decorView?.windowToken
}
