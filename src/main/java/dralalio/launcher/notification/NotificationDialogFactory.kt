package dralalio.launcher.notification

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.widget.AppModel
import app.widget.ErrorLog
import app.widget.ShortcutInfo2
import app.widget.appendText
import app.widget.awaitEnd
import app.widget.logEvent
import common.LauncherNotification
import dralalio.launcher.R
import dralalio.launcher.core.AppCore
import dralalio.launcher.core.LauncherModel
import dralalio.launcher.util.AnimationRunner
import dralalio.launcher.util.DialogUtil
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LinkHelper
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import message.MessageType

class NotificationDialogFactory(
    private val dialog: DialogConfig,
    private val appCore: AppCore,
) : LauncherNotification.Source {
    private val context: Context = appCore.context

    /** Labels 1 to 3 of NotificationSwitchMap: missing access, dots turned off, a listener that is not running. */
    override fun shouldShow(type: MessageType): Boolean = when (NotificationSwitchMap.`$SwitchMap$message$MessageType`[type.ordinal]) {
        1 -> dialog.enabled && !dialog.hasAccess
        2 -> dialog.enabled && Settings.Secure.getInt(context.contentResolver, "notification_badging", 1) == 0
        3 -> dialog.enabled && dialog.hasAccess && !appCore.notificationHost.isInitialized
        else -> throw SwitchCaseException(type)
    }

    /** The notice of each type opens its dialog. */
    override fun createNotification(type: MessageType, host: LauncherNotification.Host): LauncherNotification =
        when (NotificationSwitchMap.`$SwitchMap$message$MessageType$`[type.ordinal]) {
            1 -> LauncherNotification(host, R.string.notification_onboarding_button_allow_notification_access,
                onClick = { _, _ -> showNotificationAccessDialog() })
            2 -> LauncherNotification(host, R.string.notification_dots_enable_title_short,
                onClick = { _, _ -> showDotsBadgingDialog() })
            3 -> LauncherNotification(host, R.string.dialog_notifications_broken_title,
                onClick = { _, _ -> showBrokenNotificationsDialog() })
            else -> throw SwitchCaseException(type)
        }

    /** Posts the three notices on the event bus; the home list shows those shouldShow allows and drops the rest. */
    fun postNotices() {
        for (type in arrayOf(MessageType.NOTIFICATION_NO_PERMISSION, MessageType.NOTIFICATION_ENABLE_DOTS, MessageType.NOTIFICATION_LISTENER_BROKEN)) {
            appCore.eventBus.post(type, this)
        }
    }

    private fun showCancelAccessDialog() {
        appCore.dialogManager.showDialog {
            setTitleResource(R.string.notification_access_cancellation_title)
            setMessage(R.string.notification_access_cancellation_text)
            val enabled = dialog.enabled
            // Labels follow the current enabled value, but this button always stores false and
            // records the choice.
            setContentResources(if (enabled) R.string.button_disable else R.string.button_keep_disabled) { dialogInstance, _ ->
                dialog.setState(dialogInstance.launcherModel, false)
                appCore.analytics.trackNotificationAccess(false)
            }
            // This button changes no state itself; it records the revert and returns to the access
            // dialog.
            setPositiveButtonRes(if (enabled) R.string.button_keep_enabled else R.string.button_enable) { _, _ ->
                appCore.analytics.trackCancellationReverted()
                showNotificationAccessDialog()
            }
        }
    }

    // Used when FeatureFlags.enabled is off
    private fun showOnboardingDialog() {
        appCore.dialogManager.showDialog {
            setTitleResource(R.string.notification_onboarding_button_allow_notification_access)
            setMessage(R.string.notification_onboarding_legacy_access_message)
            setContentLayout(R.layout.dialog_content_legacy_notification_access, NotificationDialogBinder)
            setContentResources(R.string.button_okay) { dialogInstance, view ->
                onAccessToggled(dialogInstance.launcherModel, view)
            }
            setCancelButton { _, _ ->
                showCancelAccessDialog()
            }
        }
    }

    fun showNotificationAccessDialog() {
        appCore.dialogManager.showDialog {
            setTitleResource(R.string.notification_onboarding_title)
            setMessage(context.appendText(R.string.concatenation_space, R.string.notification_onboarding_message, R.string.notification_access_note))
            setContentLayout(R.layout.dialog_content_homescreen_notifications) { dialogInstance, dialogView ->
                val contentWrapper = dialogView.findViewById<ViewGroup>(R.id.content_wrapper)
                val headerText = contentWrapper.findViewById<TextView>(R.id.header_text_view)
                val contentText = contentWrapper.findViewById<AppCompatTextView>(R.id.content_text_view)
                val iconImage = contentWrapper.findViewById<ImageView>(R.id.icon_image_view)
                val expandButton = contentWrapper.findViewById<View>(R.id.expand_button)

                // Kept invisible until a messenger preview is filled in; the coroutine fades it
                // in.
                contentWrapper.alpha = 0f

                contentText.visibility = View.GONE
                expandButton.visibility = View.GONE

                // Preview a notification of an installed messenger, if one is found
                dialogInstance.scope.launch {
                    // With no listed messenger installed the coroutine stops here, contentWrapper
                    // keeps alpha 0, and the dialog shows only its message.
                    val messenger = searchForMessengerItemInfo(dialogInstance.launcherModel.appModel) ?: return@launch
                    // Only the icon load runs on IO; setImageDrawable runs back on the coroutine's
                    // own context.
                    iconImage.setImageDrawable(withContext(Dispatchers.IO) {
                        messenger.icon
                    })
                    headerText.text = messenger.label
                    // The header is already set while still transparent; the pause comes before
                    // the fade-in starts.
                    delay(400)

                    AnimationRunner.animateAlpha(contentWrapper).awaitEnd()

                    // Changes made after this call under the given root are animated on the next
                    // layout pass instead of jumping.
                    TransitionManager.beginDelayedTransition(dialogInstance.layoutRoot)

                    // After the fade, the header gains the current time, joined to the message
                    // with concatenation_dot.
                    headerText.text = dialogInstance.activity.appendText(
                        R.string.concatenation_dot,
                        firstText = messenger.label,
                        secondText = NotificationTimeFormatter(dialogInstance.activity, System.currentTimeMillis()).format(),
                    )
                    contentText.visibility = View.VISIBLE
                    expandButton.visibility = View.VISIBLE
                    contentText.text = dialogInstance.activity.appendText(
                        R.string.concatenation_dot,
                        R.string.notification_onboarding_button_preview_sender,
                        R.string.notification_onboarding_button_preview_message,
                    )
                }
            }
            val enabled = dialog.enabled
            // Missing system access outranks the enabled flag, so without access the allow label
            // shows even when dialog.enabled is true.
            setContentResources(when {
                !dialog.hasAccess -> R.string.notification_onboarding_button_allow_notification_access
                !enabled -> R.string.button_enable
                else -> R.string.button_keep_enabled
            }) { dialogInstance, view ->
                if (FeatureFlags.enabled) {
                    onAccessToggled(dialogInstance.launcherModel, view)
                } else {
                    showOnboardingDialog()
                }
            }
            setToggleButton(enabled) { _, _ ->
                showCancelAccessDialog()
            }
        }
    }

    suspend fun searchForMessengerItemInfo(appModel: AppModel): ShortcutInfo2? {
        val preferredAppsPriorityList = arrayListOf(
            "org.telegram.messenger",
            "com.whatsapp",
            "com.discord",
            "com.tencent.mm", // WeChat
            "com.tencent.mobileqq", // QQ
            "com.google.android.apps.messaging",
            "com.samsung.android.messaging",
            "com.android.mms",
            "com.facebook.mlite",
            "com.facebook.orca", // Messenger
            "com.google.android.gm", // GMail
        )
        // The installed apps are loaded on the IO dispatcher, so the caller's thread is not
        // blocked.
        val installedAppsList = withContext(Dispatchers.IO) {
            appModel.installedApps()
        }
        for (preferredAppName in preferredAppsPriorityList) {
            // The loop walks the priority list, not the installed list, so the earliest listed
            // package that is installed wins whatever order installedApps() returns; null comes
            // back when none is installed.
            val matchingApp = installedAppsList.firstOrNull { it.packageName == preferredAppName } as? ShortcutInfo2 ?: continue
            return matchingApp
        }
        return null
    }

    fun showNotificationLog() {
        // A null log shows the unavailable notice and returns without opening a dialog.
        val app = dialog.latestNotificationApp() ?: return run {
            ErrorLog.showUnavailable(context)
        }
        DialogUtil.showMessageDialog(
            appCore,
            context.getText(R.string.dialog_notif_log_title),
            app.packageName,
        )
    }

    private fun onAccessToggled(launcherModel: LauncherModel, view: View) {
        // The enabled state is stored before the access check, so it is kept even while the user
        // still has to grant access in settings.
        dialog.setState(launcherModel, true)
        // Settings open only when access is missing; with access already granted, enabling needs
        // no further step.
        if (!dialog.hasAccess) {
            DialogConfig.openAccessSettings(context, view)
        }
        appCore.analytics.trackNotificationAccess(true)
    }

    fun showDotsBadgingDialog() {
        appCore.dialogManager.showDialog {
            setTitleResource(R.string.notification_dots_enable_title_short)
            setMessage(R.string.notification_dots_enable_text)
            setContentResources(R.string.button_change_settings) { dialogInstance, view ->
                DialogConfig.openNotificationSettings(dialogInstance.activity, view)
                appCore.analytics.logEvent("notif_badging_dialog_positive")
            }
            setCancelButton { _, _ ->
                showCancelAccessDialog()
            }
        }
    }

    fun showBrokenNotificationsDialog() {
        // Read once when the dialog is built; the getter rebuilds the address from
        // Build.MANUFACTURER on each access.
        val url = DontKillMyAppLinks.manufacturerUrl
        val string = buildString {
            appendLine(context.getString(R.string.dialog_notifications_broken_text_explanation))
            appendLine(context.getString(R.string.dialog_notifications_broken_text_link, "dontkillmyapp.com", context.getString(R.string.app_name_untranslated)))
            append('(')
            append(context.getString(R.string.dialog_notifications_broken_text_restart))
            append(')')
        }
        appCore.dialogManager.showDialog {
            setTitleResource(R.string.dialog_notifications_broken_title)
            setMessage(string)
            setContentResources(R.string.dialog_notifications_broken_button_link) { dialogInstance, _ ->
                LinkHelper.openUrl(dialogInstance.activity, url, null)
            }
            setCancelButton { _, _ ->
                showCancelAccessDialog()
            }
        }
    }

    fun refreshAccessState() {
        // Runs in appCore's scope, and that coroutine's scope is passed on to the refresh.
        appCore.launch {
            dialog.refreshAccessState(appCore, this)
        }
    }

    object DontKillMyAppLinks {
        // Manufacturers without their own page fall back to the general one
        val manufacturerUrl: String
            get() {
                val availableManufacturerLinks = arrayOf(
                    "huawei", "samsung", "oneplus", "xiaomi", "meizu", "asus", "wiko", "lenovo", "oppo", "nokia", "sony", "google", "htc",
                )
                // Lowercased to match the slugs, e.g. "Samsung" becomes "samsung" and maps to its
                // own page.
                val manufacturerName = Build.MANUFACTURER.lowercase()
                return "https://dontkillmyapp.com/" + if (manufacturerName in availableManufacturerLinks) manufacturerName else "general"
            }
    }
}
