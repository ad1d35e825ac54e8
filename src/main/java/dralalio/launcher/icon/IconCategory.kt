package dralalio.launcher.icon

/** A titled group of a pack's catalogue. */
class IconCategory(val title: String?) {
    val items = ArrayList<IconItem>()

    fun add(item: IconItem) {
        items += item
    }
}
