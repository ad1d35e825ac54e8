package app.widget

import android.app.Activity
import android.content.Intent
import dralalio.launcher.util.Callback
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Launcher UI events handed to registered listeners: activity and permission results, user
 * switches, reloads and changed shortcuts. [activity] gives the activity in front, if any.
 */
class LauncherEvents(private val activity: () -> Activity?) {

    interface Listener {
        fun onUserChanged(userId: Long)
        fun onReload()
        fun onItemClicked(callback: Callback<ShortcutChange>)
    }

    /** Activity and permission results; the first listener that takes one ends its dispatch. */
    class Results {
        private val listeners = CopyOnWriteArrayList<ShortcutListener>()

        fun register(listener: ShortcutListener) {
            listeners += listener
        }

        fun dispatchActivityResult(source: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean =
            listeners.any { it.onActivityResult(source, requestCode, resultCode, data) }

        fun dispatchPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean =
            listeners.any { it.onPermissionResult(activity, requestCode, permission, granted) }
    }

    val results = Results()

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun register(listener: Listener) {
        listeners += listener
    }

    fun userChanged(userId: Long) = listeners.forEach { it.onUserChanged(userId) }

    fun reload() = listeners.forEach { it.onReload() }

    fun shortcutsChanged(callback: Callback<ShortcutChange>) = listeners.forEach { it.onItemClicked(callback) }

    /** Runs [block] with the activity in front (the reference is empty when there is none). */
    fun withActivity(block: (WeakReference<Activity>) -> Unit) = block(WeakReference(activity()))
}
