package common

import android.graphics.Color
import androidx.core.graphics.ColorUtils as CoreColorUtils

/** A background colour and the text colour that reads best on it. */
class ContrastColor(private val color: Int) {
    fun textColor(): Int =
            if (CoreColorUtils.calculateLuminance(color or 0xff000000.toInt()) > 0.5) Color.BLACK else Color.WHITE
}
