package app.widget

import dralalio.launcher.scrollbar.SectionedItemList

object ScrollbarDefaults {
    /** The sections of a list that has none (yet). */
    fun emptySections(): List<SectionedItemList.SectionEntry> = emptyList()
}
