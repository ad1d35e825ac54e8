package app.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.TypedValue

/** The colour the theme gives [attr], or 0 when it gives none. */
fun Context.colorAttr(attr: Int): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(attr, value, true)) value.data else 0
}

/** The boolean the theme gives [attr], or false when it gives none. */
fun Context.boolAttr(attr: Int): Boolean {
    val value = TypedValue()
    return theme.resolveAttribute(attr, value, true) && value.data != 0
}

/** [value] within 0..[max]. */
fun limit(value: Int, max: Int): Int = value.coerceIn(0, maxOf(0, max))

/** The dimension [resId] in whole pixels. */
fun dimenPx(context: Context, resId: Int): Int = context.resources.getDimensionPixelSize(resId)

/** Reads the theme's values of [attrs] in [block]; the array is recycled afterwards. */
fun withStyledAttributes(context: Context, attrs: IntArray, block: (TypedArray) -> Unit) {
    val array = context.obtainStyledAttributes(attrs)
    try {
        block(array)
    } finally {
        array.recycle()
    }
}
