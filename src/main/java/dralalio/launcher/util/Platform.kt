package dralalio.launcher.util

import android.os.Build

/**
 * What the running platform allows the launcher to do.
 */
object Platform {
    /** Batching low-priority notifications needs NotificationListenerService.snoozeNotification (26). */
    val batchLowPriority: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
