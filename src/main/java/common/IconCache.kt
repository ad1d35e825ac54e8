package common

/**
 * What the icon loader keeps about one item while drawing its icon: the colour id of its plain
 * icon (0 while unset), which the dots pack draws with.
 */
open class IconCache {
    var iconRes: Int = 0

    fun setIconResId(id: Int) {
        iconRes = id
    }
}
