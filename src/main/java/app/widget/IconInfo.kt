package app.widget

/**
 * Key of one item on the home list: its id and its item type (0 app, 1 widget, 2 shortcut, ...).
 */
data class IconInfo(val id: Int, val type: Int) {
    /** The item id, as the custom icon table's item_id column takes it. */
    val packageId: Int get() = id

    /** The item type, as the custom icon table's item_type column takes it. */
    val resourceId: Int get() = type

    /** One number for the item: type in the upper half, id in the lower (as item keys use). */
    val code: Long get() = (type.toLong() shl 32) or (id.toLong() and 0xffffffffL)
}
