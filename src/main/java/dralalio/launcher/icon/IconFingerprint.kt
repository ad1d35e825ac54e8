package dralalio.launcher.icon

import android.graphics.Bitmap

import app.widget.ImageHasher

class IconFingerprint(bitmap: Bitmap) {
    val bytes: ByteArray? = IconManager.bitmapToPng(bitmap)
    /**
     * The hash is 0 when encoding fails; otherwise it is taken from the bitmap, not the bytes.
     */
    val hash: Int = bytes?.let { ImageHasher.hash(bitmap) } ?: 0

    /** The PNG and the dominant colour under the names the shortcut code reads them by. */
    val icon: ByteArray? get() = bytes
    val color: Int get() = hash
}
