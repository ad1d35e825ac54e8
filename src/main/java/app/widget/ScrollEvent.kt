package app.widget

/** Scroll requests to the home list. */
enum class ScrollEvent {
    SCROLL_TO_TOP,
    SCROLL_TO_ITEM_INFO,
    SCROLL_CANCEL,
    SCROLL_RECYCLER_VIEW_CANCEL
}
