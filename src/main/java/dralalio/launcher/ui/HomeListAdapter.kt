package dralalio.launcher.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.widget.BaseItem
import app.widget.ItemModels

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
    fun positionOf(target: Any): Int =
        items.indexOfFirst { it == target || (it as? dralalio.launcher.shortcut.ShortcutItem)?.shortcut == target }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].key

    /** One view type per kind of row, as each kind binds a holder of its own. */
    private val rowKinds = ArrayList<Class<*>>()

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        if (item !is HomeListRow) throw IllegalStateException("No layout for $item")
        if (item.javaClass !in rowKinds) rowKinds.add(item.javaClass)
        return rowKinds.indexOf(item.javaClass)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemModels.Base =
        (items.first { it.javaClass == rowKinds[viewType] } as HomeListRow).createHolder(parent)

    /** A tap reaches the item's own attach, a long press its long click; an item that sets its own listeners replaces these. */
    override fun onBindViewHolder(holder: ItemModels.Base, position: Int) {
        val item = items[position]
        holder.view.setOnClickListener { view -> item.onAttach(holder, view) }
        holder.view.setOnLongClickListener { view -> item.onItemLongClick(holder, view) }
        item.updateVisibility(holder)
    }
}
