package dralalio.launcher.ui

import androidx.recyclerview.widget.RecyclerView

/** Receives the scrolls of the home layout managers. */
interface LayoutHost {
    fun onScrollToPosition(position: Int)

    /** Scrolls by [dy]; [layoutManager].superScrollBy performs the plain scroll. */
    fun scrollBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State,
                 layoutManager: ScrollingLayoutManager): Int

    interface ScrollingLayoutManager {
        fun superScrollBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int
    }
}
