package common

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ScrollLock
import app.widget.ScrollEvent
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.FastScrollController
import dralalio.launcher.scrollbar.ScrollbarHandle
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.ui.LayoutHost
import dralalio.launcher.ui.SearchBarController
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Wires the home list's touch controls: the fast-scroll bar over the list, the lock between the
 * bar and the list, and the scroll requests sent through the settings' scroll events.
 */
class GestureController(
    private val ctx: LauncherContext,
    private val recyclerView: RecyclerView,
    private val scrollView: ScrollbarView,
    private val handle: ScrollbarHandle,
    private val searchBar: SearchBarController
) : LayoutHost {
    private val scrollLock = ScrollLock(recyclerView)

    val scrollbarController = FastScrollController(ctx, scrollView, handle, recyclerView, scrollLock)

    /** A touch on the list while it settles cuts a running programmatic scroll short. */
    private val cancelListener = object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (e.actionMasked == MotionEvent.ACTION_DOWN && rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                ctx.settings.bus.dispatchCancel()
            }
            return false
        }
    }

    private val eventsJob = ctx.launch {
        ctx.settings.events.flow.collect { event -> onScrollEvent(event) }
    }

    init {
        scrollView.scrollbar = scrollbarController
        ctx.scrollbarController.attach(recyclerView)
        recyclerView.addOnItemTouchListener(cancelListener)
    }

    private fun onScrollEvent(event: ScrollEvent) {
        when (event) {
            ScrollEvent.SCROLL_TO_TOP -> scrollbarController.refocusRecycler()
            ScrollEvent.SCROLL_TO_ITEM_INFO -> ctx.scrollbarPresenter.scrollToItem(scrollbarController)
            ScrollEvent.SCROLL_CANCEL -> scrollbarController.stopDragging(false)
            ScrollEvent.SCROLL_RECYCLER_VIEW_CANCEL -> recyclerView.stopScroll()
        }
    }

    /** The list's layout manager scrolled to a position: the fast-scroll bar follows. */
    override fun onScrollToPosition(position: Int) = scrollbarController.invalidateRecycler()

    override fun scrollBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State,
                          layoutManager: LayoutHost.ScrollingLayoutManager): Int =
        layoutManager.superScrollBy(dy, recycler, state)

    fun setBarLengths(handleLength: Int, totalLength: Int) {
        scrollbarController.setBarLengths(handleLength, totalLength)
    }

    /** Hidden gestures take the fast-scroll bar away. */
    fun setHideGestures(hidden: Boolean) {
        scrollbarController.setEnabled(!hidden)
    }

    /** Shows or hides the fast-scroll bar. */
    fun toggleVisibility() {
        updateVisibility(!scrollView.scrollbarEnabled)
    }

    fun updateVisibility(visible: Boolean) {
        scrollbarController.setEnabled(visible)
        if (!visible) handle.setCurrentSection(null)
    }

    fun getOverlay(type: OverlayType): View? = when (type) {
        OverlayType.SCROLLBAR -> scrollView
        OverlayType.SCROLLBAR_HANDLE -> handle
        OverlayType.SEARCH_BAR -> searchBar.getToolbarBox()
    }

    fun release() {
        eventsJob.cancel()
        recyclerView.removeOnItemTouchListener(cancelListener)
        scrollLock.release()
        scrollView.scrollbar = null
        ctx.scrollbarController.detach(recyclerView)
    }
}
