/*
 * Grid layout manager whose vertical scrolling is handed to layoutHost. The host gets this manager
 * back and can call superScrollBy to run GridLayoutManager's own scroll.
 */
package dralalio.launcher.ui

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R

/**
 * The span count is fixed at construction: a width of 1000 px with a 120 px column gives 8.33,
 * which truncates to 8.
 */
class HomeIconPackGridLayoutManager(
    context: Context,
    private val layoutHost: LayoutHost,
    rv: RecyclerView
) : GridLayoutManager(context, (rv.width / context.resources.getDimension(R.dimen.icon_pack_grid_column_width)).toInt()), LayoutHost.ScrollingLayoutManager {

    override fun scrollToPosition(position: Int) {
        super.scrollToPosition(position)
        layoutHost.onScrollToPosition(position)
    }

    override fun superScrollBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return layoutHost.scrollBy(dy, recycler, state, this)
    }
}
