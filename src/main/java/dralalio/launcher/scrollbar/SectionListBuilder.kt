package dralalio.launcher.scrollbar

import app.widget.BaseItem
import dralalio.launcher.core.Launcher

/** Builds a sectioned list item by item; a [SectionedItemList] under the names the widget picker uses. */
class SectionListBuilder(launcher: Launcher, capacity: Int) {
    private val list = SectionedItemList(launcher, ArrayList(capacity))

    val items: MutableList<BaseItem> get() = list.items
    val sections get() = list.sections

    fun add(item: BaseItem) = list.addItem(item)
}
