package dralalio.launcher.ui

import android.graphics.Typeface

/** Typefaces of the launcher's texts. */
class FontManager {
    private val display: Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    private val body: Typeface = Typeface.create("sans-serif", Typeface.NORMAL)

    /**
     * The display face for [extravagant] texts (labels, titles), the body face otherwise; a
     * [whitelisted] display text may use the bold display face.
     */
    fun getTypeface(extravagant: Boolean, whitelisted: Boolean): Typeface = when {
        extravagant && whitelisted -> Typeface.create(display, Typeface.BOLD)
        extravagant -> display
        else -> body
    }

    fun typeface(extravagant: Boolean, whitelisted: Boolean): Typeface = getTypeface(extravagant, whitelisted)

    fun getFontTypeface(isExtravagant: Boolean, isWhitelisted: Boolean): Typeface = getTypeface(isExtravagant, isWhitelisted)
}
