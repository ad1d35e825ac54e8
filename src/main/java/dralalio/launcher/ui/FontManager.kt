package dralalio.launcher.ui

import android.graphics.Typeface

/** Typefaces of the launcher's texts. */
class FontManager {
    private val display: Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    private val body: Typeface = Typeface.create("sans-serif", Typeface.NORMAL)

    /**
     * The display face for [extravagant] texts (labels, titles), the body face otherwise. A text
     * that is not [whitelisted] for the display face uses its bold-free body form.
     */
    fun getTypeface(extravagant: Boolean, whitelisted: Boolean): Typeface =
        if (extravagant && whitelisted) display else if (extravagant) Typeface.create(display, Typeface.NORMAL) else body

    fun typeface(extravagant: Boolean, whitelisted: Boolean): Typeface = getTypeface(extravagant, whitelisted)
}
