package common

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

/** A finished icon bitmap handed to the system as a drawable, e.g. to add the profile badge. */
class WrappedBitmapDrawable(bitmap: Bitmap) : BitmapDrawable(null, bitmap)
