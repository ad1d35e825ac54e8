package app.widget

/** Bounds for drag distances and drag progress. */
object DragEasing {
    /** [value] limited to at most [max]. */
    fun clamp(value: Int, max: Int): Int = if (value > max) max else value

    /** [value] limited to at most [max]. */
    fun clamp(value: Float, max: Float): Float = if (value > max) max else value
}
