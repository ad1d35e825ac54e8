/*
 * Holds back notifications whose isPinned is true by snoozing them through the listener, driven by
 * a feature flag, the platform switch and a shared-preference toggle. The enabled flag is read at
 * construction and again whenever that preference key changes. Both shouldSnooze and applySettings
 * call scheduleWindow, which computes a new window only after the previous end has passed and
 * posts a delayed applySettings for the window start. Turning the preference off re-snoozes every
 * snoozed notification for 100 ms. Call stop to unregister the preference listener.
 */
package dralalio.launcher.notification

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import dralalio.launcher.util.Platform
import common.CalendarUtil
import app.widget.ErrorLog
import dralalio.launcher.util.FeatureFlags
import java.util.Calendar

class LowPriorityBatcher(private val listener: NotificationListener) :
    SharedPreferences.OnSharedPreferenceChangeListener {

    private var enabled: Boolean
    /**
     * Start and end of the current window in epoch milliseconds; both stay 0 until the first
     * scheduleWindow, so the first call always computes a window.
     */
    private var batchStartTime: Long = 0L
    private var batchEndTime: Long = 0L

    private val preferences: SharedPreferences
        get() = listener.preferences

    init {
        enabled =
            FeatureFlags.supportsSnooze() && preferences.getBoolean(PREF_KEY_BATCH_LOW_PRI_NOTIFICATIONS, false)
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    companion object {
        private const val PREF_KEY_BATCH_LOW_PRI_NOTIFICATIONS =
            "dralalio.launcher.key.BATCH_LOW_PRIORITY_NOTIFICATIONS"
    }

    private fun scheduleWindow(nowMs: Long) {
        // A window is reused until its end passes, so repeated calls do not post extra delayed
        // callbacks.
        if (batchEndTime > nowMs) {
            return
        }

        val now = Calendar.getInstance()

        // Short window for testing: it opens 5 s from now and closes 15 s from now.
        if (FeatureFlags.useShortWindow()) {
            now.add(Calendar.SECOND, 5)
            batchStartTime = now.timeInMillis
            now.add(Calendar.SECOND, 10)
            batchEndTime = now.timeInMillis
        } else {
            CalendarUtil.normalize(now)

            // Batched notifications are released between 10:00 and 19:00
            if (now.get(Calendar.HOUR_OF_DAY) >= 19) {
                now.add(Calendar.DAY_OF_YEAR, 1)
            }

            now.set(Calendar.HOUR_OF_DAY, 10)
            batchStartTime = now.timeInMillis

            now.set(Calendar.HOUR_OF_DAY, 19)
            batchEndTime = now.timeInMillis
        }

        // The delay is start minus now; when the window has already begun, for example at 12:00,
        // it is negative and the callback runs as soon as the main looper reaches it.
        Handler(Looper.getMainLooper()).postDelayed(
            { applySettings() },
            batchStartTime - nowMs
        )
    }

    private fun applySettings() {
        enabled =
            FeatureFlags.supportsSnooze() && preferences.getBoolean(PREF_KEY_BATCH_LOW_PRI_NOTIFICATIONS, false)
        // enabled is still refreshed above, so shouldSnooze sees the new value even when the
        // platform switch is off.
        if (!Platform.batchLowPriority) {
            return
        }

        if (enabled) {
            val now = System.currentTimeMillis()
            scheduleWindow(now)
            // Time left until the window closes; at 08:00 with a 10:00–19:00 window this is 11 h,
            // so each matching item stays snoozed until 19:00.
            val duration = (batchEndTime - now)
            if (duration > 0L) {
                for (queue in listener.model.allQueues()) {
                    for (item in queue.items) {
                        if (item.isPinned) {
                            listener.snoozeNotification(item.key, duration)
                        }
                    }
                }
            }
        } else {
            // Release all snoozed notifications almost immediately
            var snoozedList = listener.snoozedNotifications
            // The loop runs over a copy, so changes to the listener's array during the snooze
            // calls cannot disturb it.
            snoozedList = snoozedList.copyOf()
            for (snoozed in snoozedList) {
                listener.snoozeNotification(snoozed.key, 100L)
            }
        }
    }

    fun stop() {
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Returns true once the item is handed to the snoozer, even if the call threw and was only
     * reported. Returns false when batching is off, when isPinned is false, or before the window
     * start.
     */
    fun shouldSnooze(item: NotificationItem): Boolean {
        if (!enabled || !Platform.batchLowPriority) {
            return false
        }

        if (!item.isPinned) {
            return false
        }

        val now = System.currentTimeMillis()
        scheduleWindow(now)

        if (now < batchStartTime) {
            return false
        }

        try {
            listener.snoozeNotification(item.key, batchEndTime - now)
        } catch (e: Exception) {
            ErrorLog.report(e)
        }

        return true
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Only the batching key triggers a re-read; other keys and a null key are ignored.
        if (key != null) {
            if (key == PREF_KEY_BATCH_LOW_PRI_NOTIFICATIONS) {
                applySettings()
            }
        }
    }
}
