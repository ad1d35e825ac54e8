package app

import app.widget.ExpandableState

/** How a list row is laid out: how it expands and how many cells it spans. */
interface WidgetLayout {
    val type: ExpandableState
    val spanX: Int
    val spanY: Int
    val isEnabled: Boolean
}
