package dralalio.launcher.ui

import android.app.Activity
import android.os.SystemClock

/** Remembers the launcher activity in front and when the home screen was last resumed. */
class ActivityTracker {
    var lastActivity: Activity? = null
        private set

    var lastResumeTime: Long = 0L
        private set

    fun setLastActivity(activity: Activity?) {
        lastActivity = activity
    }

    fun resume() {
        lastResumeTime = SystemClock.uptimeMillis()
    }
}
