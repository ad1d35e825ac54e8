package common

/** Views laid over the home list that other parts may reach. */
enum class OverlayType {
    SCROLLBAR,
    SCROLLBAR_HANDLE,
    SEARCH_BAR
}
