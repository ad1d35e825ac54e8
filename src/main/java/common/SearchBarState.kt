package common

/**
 * What the search bar shows: its [text], whether the text may be edited, and the list position
 * below which the bar counts as scrolled away (null: never).
 */
class SearchBarState(
    private val text: String,
    private val editable: Boolean,
    private val scrollThreshold: Int? = null
) {
    fun isEditable(): Boolean = editable
    fun text(): String = text
    fun scrollThreshold(): Int? = scrollThreshold
}
