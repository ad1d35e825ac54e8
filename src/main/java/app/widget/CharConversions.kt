package app.widget

object CharConversions {
    /** The character's code as a long (used for stable ids of letter keys). */
    fun toLong(c: Char): Long = c.code.toLong()
}
