package dralalio.launcher.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.widget.BaseItem
import app.widget.ItemModels
import app.widget.ShortcutItem

/** Adapter of a list of [BaseItem]s; each row's layout is named by the item. */
class HomeListAdapter : RecyclerView.Adapter<ItemModels.Base>() {

    var items: List<BaseItem> = emptyList()
        private set

    init {
        setHasStableIds(true)
    }

    fun setItems(list: List<BaseItem>) {
        items = list
        notifyDataSetChanged()
    }

    /** Position of the item that shows [target] (an item or its shortcut), or -1. */
    fun handleOffset(target: Any): Int =
        items.indexOfFirst { it == target || (it as? ShortcutItem)?.shortcutInfo() == target }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].key

    override fun getItemViewType(position: Int): Int =
        (items[position] as? HomeListRow)?.layoutRes ?: throw IllegalStateException("No layout for ${items[position]}")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemModels.Base =
        ItemModels.Base(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ItemModels.Base, position: Int) {
        items[position].updateVisibility(holder)
    }
}
