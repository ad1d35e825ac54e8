package dralalio.launcher.scrollbar

/** Pacing state of the section reports made while the fast-scroll bar is dragged. */
enum class ScrollState {
    IDLE,
    SCROLLED,
    BLOCKED_SCROLL
}
