package common

/** Requests to the home screen, sent through the home events. */
enum class SectionState {
    OPEN_APP_LIST,
    CLOSED,
    OPEN_SEARCH,
    OPEN_SETTINGS,
    TOP_BAR_VISIBLE,
    TOP_BAR_DISABLED,
    SCROLLBAR_HIDDEN,
    SCROLL_TO_TOP,
    DISMISS_ALL,
    DISMISS_ALL_ANIMATED
}
