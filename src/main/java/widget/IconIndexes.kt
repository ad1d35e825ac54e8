package widget

/**
 * Numbers each pair of plate and dot colour once, so that dots drawables of the same colours share
 * one index.
 */
object IconIndexes {
    private val pairs = ArrayList<Long>()

    @Synchronized
    fun indexFor(background: Int, color: Int): Int {
        val key = (background.toLong() shl 32) or (color.toLong() and 0xffffffffL)
        val index = pairs.indexOf(key)
        if (index >= 0) {
            return index
        }
        pairs += key
        return pairs.size - 1
    }

    @Synchronized
    fun backgroundOf(index: Int): Int = (pairs[index] shr 32).toInt()

    @Synchronized
    fun colorOf(index: Int): Int = pairs[index].toInt()
}
