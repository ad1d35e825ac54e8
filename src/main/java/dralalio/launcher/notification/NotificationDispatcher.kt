package dralalio.launcher.notification

import app.widget.BaseItem
import dralalio.launcher.core.LauncherContext

/**
 * Follows up on an opened notification: with auto-cancel on, the notification is dismissed
 * through the listener, and the row that showed it is redrawn.
 */
class NotificationDispatcher {
    fun dispatch(host: LauncherContext, isAutoCancel: Boolean, item: BaseItem, notification: NotificationItem) {
        if (isAutoCancel && notification.isDismissible) {
            host.notificationHost.listener?.cancelNotification(notification.key)
        }
        host.holder.notifyItemChanged(item.getPosition())
    }
}
