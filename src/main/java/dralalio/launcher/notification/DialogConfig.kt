package dralalio.launcher.notification

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.view.View
import app.widget.ErrorLog
import app.widget.ViewAnimations
import app.widget.addNewTask
import app.widget.putFragmentArgsKey
import dralalio.launcher.core.AppCore
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.LauncherModel
import dralalio.launcher.util.AnimationRunner
import dralalio.launcher.util.LauncherUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The notification-access state the access dialogs show and change: whether the user wants
 * notifications in the launcher, and whether the system has granted the listener access.
 */
class DialogConfig(private val launcher: LauncherContext) {
    private val context: Context = launcher.appContext
    private val preferences: SharedPreferences = launcher.preferences

    val enabled: Boolean
        get() = preferences.getBoolean(PREF_KEY_NOTIFICATIONS_ENABLED, true)

    val hasAccess: Boolean
        get() = LauncherUtil.isServiceEnabled(context, NotificationListener::class.java, "enabled_notification_listeners")

    /** Stores the choice and reloads the notifications, which fills or empties the queues. */
    fun setState(launcherModel: LauncherModel, enabled: Boolean) {
        preferences.edit().putBoolean(PREF_KEY_NOTIFICATIONS_ENABLED, enabled).apply()
        if (hasAccess) launcherModel.notificationHost.refresh()
    }

    /** The app of the most recently posted notification in the queues, or null when none is queued. */
    fun latestNotificationApp(): NotificationModel? =
        launcher.notificationHost.currentItems().maxByOrNull { it.postedTime }?.getNotificationModel()

    /** Reads the access state off the main thread, then reloads the notifications if access is on. */
    fun refreshAccessState(appCore: AppCore, scope: CoroutineScope) {
        scope.launch {
            val access = withContext(Dispatchers.IO) { hasAccess }
            if (access && enabled) appCore.notificationHost.refresh()
        }
    }

    companion object {
        internal const val PREF_KEY_NOTIFICATIONS_ENABLED = "dralalio.launcher.key.NOTIFICATIONS_ENABLED"
        private const val ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"

        /** Opens the system list of notification listeners with this launcher's entry highlighted. */
        fun openAccessSettings(context: Context, view: View) {
            val intent = Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS)
            intent.putFragmentArgsKey(ComponentName(context, NotificationListener::class.java).flattenToString())
            start(context, intent, view)
        }

        /** Opens this launcher's own notification settings, where its dots can be turned on. */
        fun openNotificationSettings(activity: Activity, view: View) {
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            } else {
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(android.net.Uri.fromParts("package", activity.packageName, null))
            }
            start(activity, intent, view)
        }

        private fun start(context: Context, intent: Intent, view: View) {
            intent.addNewTask()
            intent.sourceBounds = ViewAnimations.getSourceBounds(view)
            val options = AnimationRunner.optionsFor(view) ?: AnimationRunner.defaultOptions(context)
            try {
                context.startActivity(intent, options)
            } catch (e: ActivityNotFoundException) {
                ErrorLog.reportNoActivity(context)
            } catch (e: Exception) {
                ErrorLog.reportError(context, e)
            }
        }
    }
}
