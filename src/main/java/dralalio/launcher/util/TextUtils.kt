package dralalio.launcher.util

object TextUtils {
    /**
     * A name made readable as a label: underscores and dashes become spaces, runs of white space
     * one space, and the ends are trimmed; with [capitalize] the first letter is upper case.
     */
    fun clean(text: CharSequence, capitalize: Boolean): CharSequence {
        val cleaned = text.toString().replace('_', ' ').replace('-', ' ').trim().replace(Regex("\\s+"), " ")
        return if (capitalize) cleaned.replaceFirstChar { it.uppercaseChar() } else cleaned
    }
}
