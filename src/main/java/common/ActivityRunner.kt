package common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/** Keeps track of the launcher's current activity, for work that needs one. */
class ActivityRunner(context: Context) : Application.ActivityLifecycleCallbacks {
    private var current = WeakReference<Activity>(null)

    init {
        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(this)
    }

    /** Runs [block] with the activity in front; the reference is empty when there is none. */
    fun runWithActivity(block: (WeakReference<Activity>) -> Unit) {
        block(WeakReference(current.get()))
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (current.get() === activity) current = WeakReference(null)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
