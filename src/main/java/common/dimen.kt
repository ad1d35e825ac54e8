package common

import android.content.Context
import androidx.annotation.DimenRes

/** A dimension resource in pixels. */
fun Context.dimen(@DimenRes id: Int): Float = resources.getDimension(id)
