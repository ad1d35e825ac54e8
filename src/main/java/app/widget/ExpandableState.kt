package app.widget

/** How an expandable list item opens: not at all, or as a hosted widget. */
enum class ExpandableState {
    NONE,
    WIDGET,
}
