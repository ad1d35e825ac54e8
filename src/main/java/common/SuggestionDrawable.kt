package common

import android.graphics.Color

/**
 * The icon of a search suggestion: the first letter of its text on a grey circle.
 */
class SuggestionDrawable(text: CharSequence) : LetterDrawable(
        null,
        text.firstOrNull { !it.isWhitespace() } ?: '?',
        Color.WHITE,
        Color.GRAY
)
