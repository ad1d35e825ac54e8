package app.widget

import android.app.Activity
import android.content.Intent

/** Hears the results of activities and permission requests the launcher started. */
interface ShortcutListener {
    /** Returns true when the result was this listener's. */
    fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean

    /** Returns true when the result was this listener's. */
    fun onActivityResult(source: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean
}
