/*
 * Permission checks use the application context and work at any time, but requests need an
 * Activity, so lifecycle callbacks registered at construction track the activity in front.
 */
package common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Checks and requests runtime permissions. Requests go through the activity currently in front,
 * which is tracked through the application's activity callbacks.
 */
class FileManager(context: Context, private val settings: Settings) {
    private val appContext: Context = context.applicationContext ?: context
    private var resumedActivity: Activity? = null

    /**
     * The callbacks are only registered when the application context is an Application; otherwise
     * no activity is ever tracked and every request is dropped.
     */
    init {
        (appContext as? Application)?.registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityResumed(activity: Activity) { resumedActivity = activity }
                // Only the tracked activity's pause clears it, so a pause reported for another
                // activity after a newer one resumed leaves the newer one tracked.
                override fun onActivityPaused(activity: Activity) {
                    if (resumedActivity === activity) resumedActivity = null
                }
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
    }

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED

    /** Whether a permission request can be shown now, i.e. an activity is in front. */
    fun shouldShowRationale(): Boolean = resumedActivity != null

    fun canRequest(): Boolean = shouldShowRationale()

    fun requestPermission(permission: String) {
        // With nothing in front the request is dropped without notice; canRequest tells callers
        // beforehand.
        val activity = resumedActivity ?: return
        ActivityCompat.requestPermissions(activity, arrayOf(permission), REQUEST_CODE)
    }

    private companion object {
        /**
         * Results come back to the requesting activity's onRequestPermissionsResult under this
         * code.
         */
        const val REQUEST_CODE = 0x4c
    }
}
