package dralalio.launcher.lock_screen

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.os.Build
import android.view.accessibility.AccessibilityEvent

/**
 * The accessibility service the lock-screen action uses: once the user enables it, it can lock
 * the screen through the global lock action (Android 9 and later). It listens to no events.
 */
class LockScreenService : AccessibilityService() {

    @Volatile
    private var connected = false

    override fun onServiceConnected() {
        super.onServiceConnected()
        connected = true
        instance = this
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        // No event types are requested in the service configuration.
    }

    override fun onInterrupt() {
        // Nothing runs that could be interrupted.
    }

    override fun onUnbind(intent: Intent?): Boolean {
        disconnect()
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        disconnect()
        super.onDestroy()
    }

    private fun disconnect() {
        connected = false
        if (instance === this) instance = null
    }

    fun isConnected(): Boolean = connected

    /** Locks the screen; returns false when the platform has no lock action or the call fails. */
    fun lockScreen(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN)

    companion object {
        @Volatile
        private var instance: LockScreenService? = null

        fun getInstance(): LockScreenService? = instance
    }
}
