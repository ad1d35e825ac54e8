package app.widget

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

/** A finished icon bitmap as a drawable; its bitmap is reused as it is. */
class BitmapIconDrawable(bitmap: Bitmap) : BitmapDrawable(null, bitmap) {
    companion object {
        /** The icon from stored (encoded) image bytes, or null when they cannot be decoded. */
        fun create(bytes: ByteArray): BitmapIconDrawable? =
            android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { BitmapIconDrawable(it) }
    }
}
