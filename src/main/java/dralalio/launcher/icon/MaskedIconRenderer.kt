/*
 * Builds an icon from an icon pack's layers for a square of the given size. The constructor reads
 * the pack's scale, background, overlay and mask once, looking each up by drawable name in the
 * pack's package. It also fixes the bounds of the background and the overlay. Each render call
 * then draws the background, the masked and scaled source, and the overlay, in that order, onto a
 * fresh bitmap. It returns null when the pack has none of the three layers or when the bitmap
 * cannot be allocated.
 */
package dralalio.launcher.icon

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import app.widget.BitmapIconDrawable
import app.widget.ResourceDrawableLoader

// Composes an icon from the pack's background, the scaled and masked source drawable and the overlay.
class MaskedIconRenderer(private val source: BaseIconPack, size: Int) {
    private val background: Drawable?
    private val empty: Boolean
    private val scale: Float
    private val height: Int
    private val mask: Bitmap?
    private val offsetX: Float
    private val offsetY: Float
    private val overlay: Drawable?
    private val resources: Resources
    private val scaledHeight: Float
    private val scaledWidth: Float
    private val width: Int

    init {
        width = size
        height = size
        scale = source.scale
        // Example: with size 192 and scale 0.8, the scaled side is 153.6 and the offset is 19.2.
        // The source is therefore drawn centred, from 19 to 172 after truncation.
        scaledWidth = (size.toFloat()) * scale
        scaledHeight = (size.toFloat()) * scale
        offsetX = (size.toFloat() - scaledWidth) / 2F
        offsetY = (size.toFloat() - scaledHeight) / 2F
        resources = source.resources
        background = source.iconBack?.let { loadDrawable(it) }
        // The bounds are set once here and reused by every render call.
        background?.setBounds(0, 0, size, size)
        overlay = source.iconUpon?.let { loadDrawable(it)?.apply { setBounds(0, 0, size, size) } }
        mask = source.iconMask?.let { BitmapFactory.decodeResource(resources, getResourceId(it)) }
        // When this is true, render returns null straight away, so the caller keeps the unmodified
        // icon.
        empty = background == null && mask == null && overlay == null
    }

    private fun loadDrawable(name: String): Drawable? {
        return try {
            ResourceDrawableLoader.load(resources, getResourceId(name), null)
        } catch (e: Resources.NotFoundException) {
            null
        }
    }

    private fun getResourceId(name: String): Int {
        // getIdentifier returns 0 when the pack has no drawable by that name.
        return resources.getIdentifier(name, "drawable", source.packageName)
    }

    fun render(context: Context, drawable: Drawable): Drawable? {
        if (empty) {
            return null
        }
        val bitmap = try {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        } catch (e: OutOfMemoryError) {
            // Running out of memory here yields null, the same result as a pack with no layers.
            return null
        }
        val canvas = Canvas(bitmap)
        background?.draw(canvas)
        drawable.setBounds(offsetX.toInt(), offsetY.toInt(), (offsetX + scaledWidth).toInt(), (offsetY + scaledHeight).toInt())
        val masked = drawMasked(context, drawable, width, height)
        // The masked bitmap already holds the source at its offset, so it is drawn across the full
        // square.
        masked.setBounds(0, 0, width, height)
        masked.draw(canvas)
        // The overlay is drawn last so that it sits above both the background and the masked
        // source.
        overlay?.draw(canvas)
        return BitmapIconDrawable(bitmap)
    }

    // Draws the drawable into a new bitmap and cuts the mask's shape out of it.
    private fun drawMasked(context: Context, drawable: Drawable, w: Int, h: Int): Drawable {
        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas()
        canvas.setBitmap(result)
        drawable.setBounds(offsetX.toInt(), offsetY.toInt(), (offsetX + scaledWidth).toInt(), (offsetY + scaledHeight).toInt())
        drawable.draw(canvas)
        mask?.let { bitmapMask ->
            val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            // DST_OUT removes the drawn source wherever the mask is opaque and keeps it where the
            // mask is transparent. The mask is first stretched to the full square without
            // filtering.
            maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            canvas.drawBitmap(Bitmap.createScaledBitmap(bitmapMask, w, h, false), 0F, 0F, maskPaint)
        }
        return BitmapDrawable(context.resources, result)
    }
}
