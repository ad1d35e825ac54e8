/*
 * Turns one NotificationItem into a list row model that inflates item_notification, binds through
 * NotificationItem.bind and uses cardId as its row key. onAttach opens the notification's content
 * intent unless readOnly is set. When that succeeds and the host's services info exists, it passes
 * the row to the host's notification dispatcher. Equality, hashing and the diff checks all compare
 * the wrapped notification rather than the content or the card id.
 */
package dralalio.launcher.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeListRow
import dralalio.launcher.util.FeatureFlags
import app.widget.BaseItem
import app.widget.ItemModel
import common.ItemActions
import app.widget.ItemModels
import common.ItemStyles
import common.ViewType

internal class NotificationActionItem(context: LauncherContext, val notification: NotificationItem,
                                      val content: NotificationContent, private val cardId: Int,
                                      private val readOnly: Boolean, private val highlighted: Boolean):
        ItemModel(context, 5, ItemStyles.Default.createDefault()), ItemActions, HomeListRow {
    override val layoutRes: Int
        get() = R.layout.item_notification

    override fun createHolder(parent: ViewGroup): ItemModels.Base =
        ItemModels.NotificationViewHolder(host, LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))

    override val viewType: ViewType
        get() = ViewType.NOTIFICATION
    override val key: Long
        get() = cardId.toLong()

    init {
        // Dismissible notifications start at position 3 and all others at 0.
        setPosition(if (notification.isDismissible) 3 else 0)
    }

    override fun onItemLongClick(holder: ItemModels.Base, view: View): Boolean {
        // The long press is consumed and returns true only when both feature checks pass;
        // otherwise false reports it as unhandled.
        if (FeatureFlags.enabled && FeatureFlags.supportsBadges()) {
            notification.openSettings(view)
            return true
        }
        return false
    }

    override fun getLayoutId(): Int = layoutRes

    override fun bind(holder: ItemModels.Base) = bindItem(holder)

    override fun bindItem(holder: ItemModels.Base) {
        // Throws ClassCastException if the holder is not a NotificationSource.
        notification.bind(host, holder as ItemModels.NotificationSource, highlighted)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is NotificationActionItem -> false
            !super.equals(other) -> false
            else -> notification == other.notification
        }
    }

    override fun onAttach(holder: ItemModels.Base, view: View) {
        if (readOnly)
            return
        // Dispatch needs a successful open and non-null services info, and that info's
        // isAutoCancel is passed along.
        if (notification.openContentIntent(host, view)) {
            val info = host.services.info
            if (info != null) {
                host.notificationDispatcher.dispatch(host, info.isAutoCancel, this, notification)
            }
        }
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Mixes the parent hash with the notification's, which matches equals because equals needs
        // both super.equals and equal notifications.
        result = 31 * result + notification.hashCode()
        return result
    }

    override fun hasSameContent(v: BaseItem): Boolean {
        // Throws IllegalArgumentException for any other item type; otherwise content is the same
        // only when the notifications are duplicates and have matching channel counts.
        require(v is NotificationActionItem)
        return notification.isDuplicateOf(v.notification)
                && notification.hasSameChannelCounts(v.notification)
    }

    override fun hasSameKey(v: BaseItem): Boolean {
        return when {
            this === v -> true
            // Rows match by notification equivalence, not by cardId.
            v !is NotificationActionItem -> false
            else -> notification.isEquivalentTo(v.notification)
        }
    }

    override fun setExpandedAt(position: Int, scrollOffset: Int) {
        // Records the expanded position only when the notification should show.
        if (notification.shouldShow(host, false)) {
            host.services.setExpandedPosition(position)
        }
    }
}
