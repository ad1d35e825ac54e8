/*
 * Swaps the home list's layout manager for a grid while the screen type is the icon pack preview
 * or the custom icons search, and brings back the saved manager for any other type. The object
 * also serves as the grid's LayoutHost: scrolls pass straight to the manager's own scrolling, and
 * scroll-to-position requests are ignored.
 */
package dralalio.launcher.icon

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.widget.ScreenType
import dralalio.launcher.R
import dralalio.launcher.ui.HomeIconPackGridLayoutManager
import dralalio.launcher.ui.LayoutHost
import java.util.WeakHashMap

/**
 * While an icon catalogue is shown, the home list lays its rows out as a
 * [HomeIconPackGridLayoutManager] grid; afterwards the list's own layout manager comes back.
 */
object IconGrid : LayoutHost {
    /**
     * Keys are held weakly, so a dropped list does not keep its saved manager alive.
     */
    private val previous = WeakHashMap<RecyclerView, RecyclerView.LayoutManager>()

    fun layout(view: RecyclerView, type: ScreenType) {
        val grid = type == ScreenType.ICON_PACK_PREVIEW || type == ScreenType.CUSTOM_ICONS_SEARCH
        val current = view.layoutManager
        // The grid goes in only when the list is at least one column wide; otherwise the current
        // manager stays.
        if (grid && current !is HomeIconPackGridLayoutManager
            && view.width >= view.resources.getDimension(R.dimen.icon_pack_grid_column_width)) {
            previous[view] = current
            view.layoutManager = HomeIconPackGridLayoutManager(view.context, this, view)
        } else if (!grid && current is HomeIconPackGridLayoutManager) {
            // With no saved manager for this view, a new linear one is used.
            view.layoutManager = previous.remove(view) ?: LinearLayoutManager(view.context)
        }
    }

    override fun onScrollToPosition(position: Int) = Unit

    override fun scrollBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State,
                          layoutManager: LayoutHost.ScrollingLayoutManager): Int =
        layoutManager.superScrollBy(dy, recycler, state)
}
