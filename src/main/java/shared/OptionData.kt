package shared

/** What one option of a vote shows: its text. */
data class OptionData(val text: String) {
    override fun toString(): String = text
}
