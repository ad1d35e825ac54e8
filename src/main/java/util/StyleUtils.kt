package util

import android.content.Context
import android.content.res.TypedArray
import androidx.annotation.DimenRes
import app.widget.withStyledAttributes

/** Reads theme attributes and dimensions. */
object StyleUtils {
    /** Runs [block] with the theme's values of [attrs], in that order, then recycles them. */
    fun withAttributes(context: Context, attrs: IntArray, block: (TypedArray) -> Unit) =
        withStyledAttributes(context, attrs, block)

    /** The dimension [res] in pixels. */
    fun dimension(context: Context, @DimenRes res: Int): Float = context.resources.getDimension(res)
}
