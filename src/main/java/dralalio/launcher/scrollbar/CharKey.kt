/*
 * Section key for the alphabet group, built from the first character of a label and ordered by
 * group first, then by that character.
 */
package dralalio.launcher.scrollbar

import app.widget.CharConversions

class CharKey constructor(label: CharSequence) : SectionKey(SectionGroup.ALPHABET) {

    private val value: Char
    private val valueString: String

    init {
        // An empty label yields Char.MIN_VALUE.
        value = label.firstOrNull() ?: Char.MIN_VALUE
        valueString = value.toString()
    }

    override fun compareTo(other: SectionKey): Int {
        // The character is compared only when the base comparison ties. If a tying key is not a
        // CharKey, require throws IllegalArgumentException.
        return super.compareTo(other).takeIf { it != 0 } ?: run {
            require(other is CharKey)
            value.compareTo(other.value)
        }
    }

    override fun asLong(): Long = CharConversions.toLong(value)
    override fun label(): CharSequence = valueString

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CharKey) return false
        return value == other.value
    }

    override fun hashCode() = 31 * super.hashCode() + value.code
    fun asString(): String = valueString
}
