package dralalio.launcher.notification

import android.app.Notification
import android.content.pm.PackageManager

/**
 * The texts of a notification as its style gives them: title, text, the header (app name) and,
 * for a messaging style, the conversation.
 */
class NotificationStyleInfo(item: NotificationItem) {
    private val extras = item.getExtras()

    val defaultTitle: CharSequence? = extras.getCharSequence(Notification.EXTRA_TITLE)

    val title: CharSequence? = extras.getCharSequence(Notification.EXTRA_TITLE_BIG) ?: defaultTitle

    val text: CharSequence = extras.getCharSequence(Notification.EXTRA_TEXT) ?: ""

    val selfName: CharSequence? = extras.getCharSequence(Notification.EXTRA_SELF_DISPLAY_NAME)

    /** The app name shown in the notification header. */
    val header: CharSequence? = run {
        val packageName = item.getNotificationModel().packageName
        val packageManager = item.getContext().packageManager
        try {
            packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0))
        } catch (e: PackageManager.NameNotFoundException) {
            packageName
        }
    }

    val messaging: Messaging? = extras.getParcelableArray(Notification.EXTRA_MESSAGES)?.let {
        Messaging(extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE), MessagingStyleMessage.createAll(it))
    }

    class Messaging(val conversationTitle: CharSequence?, val messages: List<MessagingStyleMessage>) {
        fun hasMessagesAfter(time: Long): Boolean = messages.any { it.timestamp > time }
    }
}
