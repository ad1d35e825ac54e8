package app.widget

import dralalio.launcher.scrollbar.SectionedItemList

/**
 * The content of a list screen: its [items] and the [sectionEntries] of the fast-scroll bar.
 * Items are null while the list is still loading.
 */
open class ScreenContract(
    val type: ScreenType,
    val items: List<BaseItem>?,
    val sectionEntries: List<SectionedItemList.SectionEntry>
) {
    /** True while loading: the screen brings no sections of its own. */
    fun handleOffset(): Boolean = items == null
}
