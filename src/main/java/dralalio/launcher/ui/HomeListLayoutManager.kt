/*
 * Vertical list layout manager that hands each vertical scroll to layoutHost and reports
 * scrollToPosition calls to it.
 */
package dralalio.launcher.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class HomeListLayoutManager(
    context: Context,
    private val layoutHost: LayoutHost
) : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false), LayoutHost.ScrollingLayoutManager {

    /**
     * Returning false makes RecyclerView skip predictive item animations.
     */
    override fun supportsPredictiveItemAnimations(): Boolean = false

    override fun scrollToPosition(position: Int) {
        super.scrollToPosition(position)
        layoutHost.onScrollToPosition(position)
    }

    /**
     * Lets layoutHost reach LinearLayoutManager's own scroll, because scrollVerticallyBy here
     * forwards to the host.
     */
    override fun superScrollBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return layoutHost.scrollBy(dy, recycler, state, this)
    }
}
