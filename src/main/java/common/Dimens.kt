package common

import android.content.Context

object Dimens {
    /** The dimension [resId] in whole pixels. */
    fun dimen(context: Context, resId: Int): Int = context.resources.getDimensionPixelSize(resId)
}
