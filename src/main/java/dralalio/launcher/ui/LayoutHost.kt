package dralalio.launcher.ui

import androidx.recyclerview.widget.RecyclerView

/** Receives the scrolls of the home layout managers. */
interface LayoutHost {
    fun onScrollToPosition(position: Int)

    /** Scrolls by [dx]; [layoutManager].superScrollBy performs the plain scroll. */
    fun scrollBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State,
                 layoutManager: ScrollingLayoutManager): Int

    interface ScrollingLayoutManager {
        fun superScrollBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int

        /** Scrolls to [position]; the layout managers pass it on to their host afterwards. */
        fun DVaIk7CpBoxqZ8tvYZUEWFLaLsCeZ(position: Int) {
            (this as RecyclerView.LayoutManager).scrollToPosition(position)
        }

        /** Scrolls the content vertically by [dy] and answers the distance scrolled. */
        fun oecK3grcqMVrp(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int =
            (this as RecyclerView.LayoutManager).scrollVerticallyBy(dy, recycler, state)

        /** Whether the layout manager lays out beyond the visible area to support predictive animations. */
        fun E0k0XOZmis5x1o(): Boolean = (this as RecyclerView.LayoutManager).supportsPredictiveItemAnimations()
    }
}
