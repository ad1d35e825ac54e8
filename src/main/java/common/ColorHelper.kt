package common

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object ColorHelper {
    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    /**
     * The colour, made darker (findFg: as text on the other colour) or the other colour darker,
     * until their contrast reaches minRatio; a colour that already contrasts enough is returned
     * as it is.
     */
    fun contrastColor(color: Int, other: Int, findFg: Boolean, minRatio: Double): Int {
        var fg = if (findFg) color else other
        var bg = if (findFg) other else color
        if (androidx.core.graphics.ColorUtils.calculateContrast(fg, bg or 0xFF000000.toInt()) >= minRatio) return color
        val lab = DoubleArray(3)
        androidx.core.graphics.ColorUtils.colorToLAB(if (findFg) fg else bg, lab)
        var low = 0.0
        var high = lab[0]
        var i = 0
        while (i < 15 && high - low > 0.00001) {
            val l = (low + high) / 2
            if (findFg) fg = androidx.core.graphics.ColorUtils.LABToColor(l, lab[1], lab[2])
            else bg = androidx.core.graphics.ColorUtils.LABToColor(l, lab[1], lab[2])
            if (androidx.core.graphics.ColorUtils.calculateContrast(fg, bg or 0xFF000000.toInt()) > minRatio) low = l else high = l
            i++
        }
        return androidx.core.graphics.ColorUtils.LABToColor(low, lab[1], lab[2])
    }
}
