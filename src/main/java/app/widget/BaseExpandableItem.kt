package app.widget

import android.view.View
import dralalio.launcher.core.LauncherContext

/**
 * A list item that can be expanded in place; it keeps the expansion state it was created with,
 * its index, its row layout and a stable id.
 */
abstract class BaseExpandableItem(
    host: LauncherContext,
    index: Int,
    private val expandableState: ExpandableState,
    position: Int,
    private val stableId: Long,
    private val layoutId: Int,
) : ItemModel(host, index, stableId) {

    /** Bit 0: the item wraps another one. */
    var flags: Int = 0

    private var itemPosition = position

    override fun getPosition(): Int = itemPosition

    override fun setPosition(i: Int) {
        itemPosition = i
    }

    @JvmName("getExpandableState")
    fun getState(): ExpandableState = expandableState

    @JvmName("getItemIndex")
    fun getIndex(): Int = index

    @JvmName("getItemLauncherContext")
    fun getContext(): LauncherContext = host

    /** Forwards item changes to the list that shows this item. */
    fun getAdapter(): ItemHolder = host.holder

    override fun getStableId(): Long = stableId

    override fun getLayoutId(): Int = layoutId

    /** Shows the row expanded or collapsed as the item's state says. */
    override fun bind(holder: ItemModels.Base) {
        holder.view.isActivated = state and STATE_EXPANDED == STATE_EXPANDED
    }

    /** A tap on a child view flips the expansion and redraws the row. */
    open fun onChildClick(m: ItemModels.Base, view: View) {
        setExpanded(state and STATE_EXPANDED != STATE_EXPANDED)
        getAdapter().notifyItemChanged(getPosition())
    }

    /** A swiped row is redrawn in place. */
    open fun onItemSwiped(id: Int, direction: Int) {
        getAdapter().notifyItemChanged(id)
    }

    private companion object {
        const val STATE_EXPANDED = 0b10
    }
}
