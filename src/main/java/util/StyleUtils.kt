package util

import android.content.Context
import android.content.res.TypedArray
import androidx.annotation.DimenRes

/** Reads theme attributes and dimensions. */
object StyleUtils {
    /** Runs [block] with the theme's values of [attrs], in that order, then recycles them. */
    fun withAttributes(context: Context, attrs: IntArray, block: (TypedArray) -> Unit) {
        val array = context.obtainStyledAttributes(attrs)
        try {
            block(array)
        } finally {
            array.recycle()
        }
    }

    /** The dimension [res] in pixels. */
    fun dimension(context: Context, @DimenRes res: Int): Float = context.resources.getDimension(res)
}
