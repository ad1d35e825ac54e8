package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput

/**
 * The reply action of a notification: the action taking free-form input, its remote input and the
 * suggested replies.
 */
class MessagingStyleData(
    val item: NotificationItem,
    val notificationAction: NotificationAction,
    val androidAction: Notification.Action,
    val intent: PendingIntent,
    val reply: RemoteInput,
    val smartReplies: List<CharSequence>,
)
