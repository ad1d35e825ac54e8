package app.widget

/** What follows whether the fast-scroll bar is being dragged. */
interface ScrollbarView {
    fun setScrolling(scrolling: Boolean)
}
