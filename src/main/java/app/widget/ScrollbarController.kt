package app.widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.ui.HomeListAdapter

/**
 * Controller of the home list: shows the current [ScreenContract] through [itemModels] in the
 * attached RecyclerView and does the list side of fast scrolling.
 */
class ScrollbarController(private val holder: ItemHolder) : ScrollbarView {

    val itemModels = HomeListAdapter()

    var currentContract: ScreenContract? = null
        private set

    private var recyclerView: RecyclerView? = null
    private var itemAnimator: RecyclerView.ItemAnimator? = null

    val screenType: ScreenType
        get() = currentContract?.type ?: ScreenType.HOME

    /** True while the list shows its first row at the top. */
    val isAtTop: Boolean
        get() = recyclerView?.canScrollVertically(-1) != true

    fun attach(view: RecyclerView) {
        recyclerView = view
        if (view.layoutManager == null) view.layoutManager = LinearLayoutManager(view.context)
        view.adapter = itemModels
        holder.adapter = itemModels
    }

    fun detach(view: RecyclerView) {
        if (recyclerView !== view) return
        view.adapter = null
        recyclerView = null
        holder.adapter = null
    }

    /** Shows [contract]; with [animate] the rows come in with the list's layout animation. */
    fun bindScreen(contract: ScreenContract, animate: Boolean) {
        currentContract = contract
        recyclerView?.let { dralalio.launcher.icon.IconGrid.layout(it, contract.type) }
        itemModels.setItems(contract.items.orEmpty())
        if (animate) recyclerView?.scheduleLayoutAnimation()
    }

    fun notifyRangeChanged(start: Int, count: Int) {
        itemModels.notifyItemRangeChanged(start, count)
    }

    /** Before the rows of one section are picked out: the list stops moving. */
    fun prepareRemoval() {
        recyclerView?.stopScroll()
    }

    /** After the items changed their visibility: the rows are bound again. */
    fun finishRemoval() {
        itemModels.notifyItemRangeChanged(0, itemModels.itemCount)
    }

    /** While the fast-scroll bar is dragged, rows change without animations. */
    override fun setScrolling(scrolling: Boolean) {
        val view = recyclerView ?: return
        if (scrolling) {
            if (view.itemAnimator != null) itemAnimator = view.itemAnimator
            view.itemAnimator = null
        } else if (itemAnimator != null) {
            view.itemAnimator = itemAnimator
        }
    }
}
