package common

import android.content.Context
import androidx.annotation.DimenRes

object DimensionUtils {
    /** A dimension resource in pixels. */
    fun getDimension(context: Context, @DimenRes id: Int): Float = context.resources.getDimension(id)
}
