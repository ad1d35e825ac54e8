package common

import android.graphics.Color
import androidx.core.graphics.ColorUtils as CoreColorUtils

object ColorUtils {
    /**
     * [foreground] moved towards black or white (whichever contrasts more with [background]) until
     * the contrast ratio reaches [minRatio]. With [gradual] the colour is blended in small steps
     * and keeps its hue as far as possible; otherwise black or white is used outright.
     */
    fun ensureContrast(foreground: Int, background: Int, gradual: Boolean, minRatio: Double): Int {
        val opaqueBackground = background or 0xff000000.toInt()
        val opaqueForeground = foreground or 0xff000000.toInt()
        if (CoreColorUtils.calculateContrast(opaqueForeground, opaqueBackground) >= minRatio) return foreground
        val target = if (CoreColorUtils.calculateContrast(Color.BLACK, opaqueBackground) >=
                CoreColorUtils.calculateContrast(Color.WHITE, opaqueBackground)) Color.BLACK else Color.WHITE
        if (!gradual) return target
        var ratio = 0.1f
        while (ratio < 1f) {
            val blended = CoreColorUtils.blendARGB(opaqueForeground, target, ratio)
            if (CoreColorUtils.calculateContrast(blended, opaqueBackground) >= minRatio) return blended
            ratio += 0.1f
        }
        return target
    }
}
