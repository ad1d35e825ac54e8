/*
 * Binds the notification host's current items to RecyclerView cards, one card per item, with ids
 * that stay stable and come from each item's key. Attaching to a RecyclerView makes this adapter
 * the host's single callback and reloads the items. After that, each onUpdate replaces the whole
 * list and redraws every card. Detaching clears the callback only if it still points to this
 * adapter, so a newer adapter that has taken over keeps it.
 */
package common

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.widget.ItemModels
import app.widget.UserHandle2
import com.google.android.material.chip.ChipGroup
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.NotificationHost
import dralalio.launcher.notification.NotificationItem

/**
 * Shows the current notification of every app as a card. While attached to a list it is the
 * notification host's callback, so each queue update redraws the cards.
 */
class NotificationAdapter(private val launcher: LauncherContext) :
    RecyclerView.Adapter<ItemModels.NotificationViewHolder>(), NotificationHost.Callback {

    /** The header, title and text views of a notification card. */
    interface NotificationViewHolder {
        val headerView: TextView
        val titleView: TextView
        val textView: AppCompatTextView
        val conversationContainer: View
        val conversationTitle: TextView
    }

    /** The whole card body: texts, icons and the chips of its actions and replies. */
    interface BodyViewHolder : NotificationViewHolder {
        val root: View
        val iconView: ImageView
        val largeIconView: ImageView
        val smallIconView: ImageView
        val chipGroup: ChipGroup
    }

    /**
     * Loaded at construction so the item count is valid before attaching. It is loaded again on
     * attach.
     */
    private var items: List<NotificationItem> = launcher.notificationHost.currentItems()

    init {
        // Stable ids let RecyclerView match cards across the full data-set reloads in onUpdate.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = items.size

    /**
     * The id is the key's hashCode widened to Long, so it stays the same across reloads as long as
     * the key does.
     */
    override fun getItemId(position: Int): Long = items[position].key.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemModels.NotificationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        return ItemModels.NotificationViewHolder(launcher, view)
    }

    override fun onBindViewHolder(holder: ItemModels.NotificationViewHolder, position: Int) {
        val item = items[position]
        // The grouped flag is set on the holder before the item binds it.
        holder.isGrouped = item.isGrouped
        item.bindHolder(getItemId(position), holder)
        // The item is marked as shown on every bind, including rebinds after each update.
        item.markShown()
        holder.view.setOnClickListener { view -> item.openContentIntent(launcher, view) }
        holder.view.setOnLongClickListener { view ->
            item.openSettings(view)
            // Returning true consumes the long press.
            true
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onUpdate(owner: UserHandle2, changed: Boolean) {
        // The owner and changed arguments are not read; every update reloads all items.
        items = launcher.notificationHost.currentItems()
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The host keeps one callback, so this replaces any adapter that registered before.
        launcher.notificationHost.callback = this
        items = launcher.notificationHost.currentItems()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // The identity check stops this adapter from clearing a callback that another adapter set
        // later.
        if (launcher.notificationHost.callback === this) launcher.notificationHost.callback = null
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
