/*
 * Decodes an image behind a content URI into a rounded drawable in two passes. The first reads
 * only the dimensions. The second decodes with a power-of-two sample size chosen from those
 * dimensions. It returns null when a stream cannot be opened or the size cannot be read.
 * IOExceptions from reading the stream reach the caller.
 */
package dralalio.launcher.notification

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import dralalio.launcher.R
import common.DimensionUtils
import java.io.IOException

object ThumbnailLoader {

    @Throws(IOException::class)
    private fun readImageBounds(uri: Uri, context: Context): BitmapFactory.Options? {
        val stream = context.getContentResolver().openInputStream(uri)
        if (stream != null) {
            val opts = BitmapFactory.Options()
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels; a
            // second stream is opened later because this one has been consumed.
            opts.inJustDecodeBounds = true
            BitmapFactory.decodeStream(stream, null, opts)
            stream.close()
            return opts
        }
        return null
    }

    private fun computeSampleSize(scale: Double): Int {
        // Largest power of two not above floor(scale), and at least 1: a scale of 3.7 floors to 3
        // and gives 2, and 1.0 gives 1.
        return Math.max(1, Integer.highestOneBit(Math.floor(scale).toInt()))
    }

    @Throws(IOException::class)
    fun loadThumbnail(uri: Uri, context: Context): Drawable? {
        val bounds = readImageBounds(uri, context) ?: return null

        val width = bounds.outWidth
        // outWidth and outHeight stay -1 when the bounds pass could not read the image.
        if (width == -1) {
            return null
        }

        val height = bounds.outHeight
        if (height == -1) {
            return null
        }

        // Downsample so the longer side is roughly 480 px
        val max = if (height > width) height else width
        // For 3000x2000, scale is 6.25, the sample size is 4, and the bitmap decodes to about
        // 750x500. The longer side is never reduced below 480.
        val scale = if (max > 480) max.toDouble() / 480 else 1.0
        val opts = BitmapFactory.Options()
        opts.inSampleSize = computeSampleSize(scale)

        val stream = context.getContentResolver().openInputStream(uri)
        stream?.let {
            val bitmap = BitmapFactory.decodeStream(stream, null, opts)
            stream.close()

            val drawable: RoundedBitmapDrawable =
                RoundedBitmapDrawableFactory.create(context.resources, bitmap)
            val corner = DimensionUtils.getDimension(context, R.dimen.corner_radius_small)
            drawable.cornerRadius = corner
            return drawable
        }

        return null
    }
}
