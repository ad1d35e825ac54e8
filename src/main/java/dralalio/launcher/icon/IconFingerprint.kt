package dralalio.launcher.icon

import android.graphics.Bitmap

import app.widget.ImageHasher

class IconFingerprint(bitmap: Bitmap) {
    val bytes: ByteArray? = IconManager.bitmapToPng(bitmap)
    /**
     * The icon's dominant colour. It is 0 when encoding fails; otherwise it is taken from the
     * bitmap, not the bytes.
     */
    val color: Int = bytes?.let { ImageHasher.hash(bitmap) } ?: 0
}
