package common

object SpanConverter {
    /** A height in cells as stored: at least one cell. */
    fun toSpans(cells: Int): Int = maxOf(1, cells)
}
