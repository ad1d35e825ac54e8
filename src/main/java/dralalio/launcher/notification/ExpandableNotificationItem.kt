/*
 * Presents another list item as an expandable notification row. Holder creation, view type,
 * attach, long click and position go to the wrapped item, while binding adds the notification's
 * content and an expand button. Tapping that button asks the notification queue to toggle
 * expansion for this row's stable id. A swipe towards the start either cancels the notification
 * through the host's listener or redraws the row. setPosition writes the new position into both
 * the wrapped item and this object, so the two report the same value.
 */
package dralalio.launcher.notification

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import app.widget.BaseExpandableItem
import app.widget.ExpandButtonModel
import app.widget.ExpandableState
import app.widget.ItemModel
import app.widget.ItemModels
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeListRow
import common.ViewType

class ExpandableNotificationItem : BaseExpandableItem, HomeListRow {
    val wrappedItem: ItemModel
    private var position: Int
    val notification: NotificationItem

    constructor(
        launcherContext: LauncherContext,
        wrappedItem: ItemModel,
        notification: NotificationItem
    ) : this(launcherContext, wrappedItem, notification, ExpandableState.NONE, 0)

    /**
     * The position argument goes only to the base class; this object's own position field is read
     * from the wrapped item instead.
     */
    constructor(
        launcherContext: LauncherContext,
        wrappedItem: ItemModel,
        notification: NotificationItem,
        state: ExpandableState,
        position: Int
    ) : super(
        launcherContext,
        4, state, position,
        wrappedItem.getStableId(), wrappedItem.getLayoutId()
    ) {
        this.wrappedItem = wrappedItem
        this.notification = notification
        this.position = wrappedItem.getPosition()

        // Wrapping an item that is already wrapped is not allowed.
        if (wrappedItem is ExpandableNotificationItem) {
            throw RuntimeException()
        }

        // Sets the lowest bit of the inherited flags and keeps every other bit as it was.
        flags = flags or 1
    }

    /**
     * Copies the base item's state and index, and the base item itself becomes the wrapped item.
     */
    constructor(
        launcherContext: LauncherContext,
        baseItem: BaseExpandableItem,
        notification: NotificationItem
    ) : this(launcherContext, baseItem, notification, baseItem.getState(), baseItem.getIndex())

    override fun getPosition(): Int = position

    override val layoutRes: Int
        get() = getLayoutId()

    /**
     * The wrapped item must also be a HomeListRow; otherwise the cast throws ClassCastException.
     */
    override fun createHolder(parent: ViewGroup): ItemModels.Base = (wrappedItem as HomeListRow).createHolder(parent)

    override val viewType: ViewType?
        get() = wrappedItem.viewType

    /** A tap or long press acts on the notification as the wrapped card does. */
    override fun onAttach(v: ItemModels.Base, shadow: View) = wrappedItem.onAttach(v, shadow)

    override fun onItemLongClick(m: ItemModels.Base, view: View): Boolean = wrappedItem.onItemLongClick(m, view)

    override fun bind(m: ItemModels.Base) {
        // A holder of any other type fails here with IllegalArgumentException, before anything is
        // bound.
        require(m is ItemModels.NotificationViewHolder)

        super.bind(m)

        // The base binding runs first, and then the notification fills the holder, keyed by this
        // row's stable id.
        notification.bindHolder(getStableId(), m)
        val expandButton = m.view.findViewById<View>(R.id.expand_button)
        // The button is shown only when the host reports more content for this notification;
        // otherwise it is GONE and takes no space.
        expandButton.visibility = if (getContext().notificationHost.hasMore(notification)) View.VISIBLE else View.GONE
        // The click comes back through onChildClick, which recognises the button by its id.
        expandButton.setOnClickListener { onChildClick(m, it) }
    }

    override fun setPosition(i: Int) {
        wrappedItem.setPosition(i)
        position = i
    }

    override fun onChildClick(m: ItemModels.Base, view: View) {
        if (view.id == R.id.expand_button) {
            // The holder must implement ExpandButtonModel; its isGrouped value is passed to the
            // queue along with the stable id.
            getContext().notificationQueue.toggle(getStableId(), (m as ExpandButtonModel).isGrouped)
        } else {
            super.onChildClick(m, view)
        }
    }

    fun onCardExpanded(m: ItemModels.Base) {
        // The cast fails with ClassCastException for any holder that is not a
        // NotificationViewHolder.
        notification.bindConversationTitle(m as ItemModels.NotificationViewHolder)
    }

    override fun onItemSwiped(id: Int, direction: Int) {
        // For a swipe towards the start a dismissible, queued notification is dismissed; otherwise
        // the row is redrawn. Any other direction always redraws it.
        if (direction == ItemTouchHelper.START) {
            // shouldShow is asked with false; a false answer redraws the row so it returns to its
            // place.
            if (!notification.shouldShow(getContext(), false)) {
                getAdapter().notifyItemChanged(id)
            } else {
                // If the host has no listener, nothing is cancelled and the row is not redrawn
                // either.
                getContext().notificationHost.listener?.cancelNotification(notification.key)
            }
        } else {
            getAdapter().notifyItemChanged(id)
        }
    }
}
