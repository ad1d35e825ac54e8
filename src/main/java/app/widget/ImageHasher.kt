package app.widget

import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.graphics.ColorUtils

object ImageHasher {
    /**
     * The dominant colour of the bitmap, opaque: the mean of the most common colour bucket (4 bits
     * per channel) among its mostly opaque pixels. A bitmap without such pixels gives 0.
     */
    fun hash(bitmap: Bitmap): Int {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val counts = IntArray(4096)
        val sums = Array(4096) { LongArray(3) }
        for (pixel in pixels) {
            if (Color.alpha(pixel) < 128) continue
            val r = Color.red(pixel)
            val g = Color.green(pixel)
            val b = Color.blue(pixel)
            val bucket = (r shr 4 shl 8) or (g shr 4 shl 4) or (b shr 4)
            counts[bucket]++
            sums[bucket][0] += r.toLong()
            sums[bucket][1] += g.toLong()
            sums[bucket][2] += b.toLong()
        }
        var best = -1
        for (i in counts.indices) {
            if (counts[i] > 0 && (best == -1 || counts[i] > counts[best])) best = i
        }
        if (best == -1) return 0
        val n = counts[best]
        return Color.rgb((sums[best][0] / n).toInt(), (sums[best][1] / n).toInt(), (sums[best][2] / n).toInt())
    }

    fun withAlpha(color: Int, alpha: Int): Int = ColorUtils.setAlphaComponent(color, alpha)

    /** The colour, opaque, with its HSV brightness scaled by the factor (0.92 gives a slightly darker shade). */
    fun dimColor(color: Int, factor: Float): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] = (hsv[2] * factor).coerceIn(0f, 1f)
        return Color.HSVToColor(hsv)
    }

    fun color(context: android.content.Context, @androidx.annotation.ColorRes id: Int): Int =
        androidx.core.content.ContextCompat.getColor(context, id)
}
