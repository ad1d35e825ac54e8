/*
 * Decides per row whether ItemTouchHelper may swipe it and routes the swipe to the row's item. The
 * card lookup feeds both steps: getMovementFlags allows START and END swipes only for notification
 * cards, and onSwiped passes the position and direction on to the card.
 */
package dralalio.launcher.notification

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.widget.BaseExpandableItem
import dralalio.launcher.ui.HomeListAdapter

/** Sideways swipes on the home list: a notification card can be swiped, which reaches its onItemSwiped. */
class NotificationSwipe : ItemTouchHelper.Callback() {

    /**
     * Null when the adapter is not a HomeListAdapter, the position falls outside its list (such as
     * -1 for an unbound holder) or the item is not a BaseExpandableItem.
     */
    private fun card(holder: RecyclerView.ViewHolder): BaseExpandableItem? =
        (holder.bindingAdapter as? HomeListAdapter)?.items?.getOrNull(holder.bindingAdapterPosition) as? BaseExpandableItem

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (card(viewHolder) is ExpandableNotificationItem) makeMovementFlags(0, ItemTouchHelper.START or ItemTouchHelper.END) else 0

    /**
     * Drag flags are zero, so no move can start; false refuses any that did.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        card(viewHolder)?.onItemSwiped(viewHolder.bindingAdapterPosition, direction)
    }
}
