/*
 * Registers for the lifecycle callbacks of every activity, but only when the application context
 * is an Application; otherwise only setLastActivity and resume update it. The activity in front
 * follows each resume and is cleared only when that same activity is destroyed.
 */
package dralalio.launcher.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.SystemClock

/** Remembers the launcher activity in front and when the home screen was last resumed. */
class ActivityTracker(context: Context) : Application.ActivityLifecycleCallbacks {
    var lastActivity: Activity? = null
        private set

    var lastResumeTime: Long = 0L
        private set

    init {
        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(this)
    }

    fun setLastActivity(activity: Activity?) {
        lastActivity = activity
    }

    /** The home screen came to the front. */
    fun resume() {
        // Uptime stops while the device sleeps deeply, so compare this only with other
        // SystemClock.uptimeMillis values, never with wall-clock time.
        lastResumeTime = SystemClock.uptimeMillis()
    }

    override fun onActivityResumed(activity: Activity) {
        lastActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // An identity check: when some other activity is destroyed, the one in front stays
        // recorded.
        if (lastActivity === activity) lastActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
