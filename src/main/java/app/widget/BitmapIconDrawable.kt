package app.widget

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

/** A finished icon bitmap as a drawable; its bitmap is reused as it is. */
class BitmapIconDrawable(bitmap: Bitmap) : BitmapDrawable(null, bitmap)
