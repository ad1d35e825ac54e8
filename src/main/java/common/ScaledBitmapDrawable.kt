package common

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

/** A bitmap drawn shrunk to [scale] of the bounds, centred. */
class ScaledBitmapDrawable(bitmap: Bitmap, scale: Float) :
        ScaledDrawable(@Suppress("DEPRECATION") BitmapDrawable(bitmap), scale)
