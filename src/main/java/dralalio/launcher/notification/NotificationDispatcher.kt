package dralalio.launcher.notification

import app.widget.BaseItem
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeListAdapter

/**
 * Follows up on an opened notification: with the listener's dismiss-on-open setting on, the
 * notification is dismissed through the listener, and the row that showed it is redrawn.
 */
class NotificationDispatcher {
    fun dispatch(host: LauncherContext, isAutoCancel: Boolean, item: BaseItem, notification: NotificationItem) {
        if (isAutoCancel && notification.isDismissible) {
            host.notificationHost.listener?.cancelNotification(notification.key)
        }
        val row = (host.holder.adapter as? HomeListAdapter)?.positionOf(item) ?: -1
        if (row >= 0) host.holder.notifyItemChanged(row)
    }
}
