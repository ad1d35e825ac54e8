/*
 * Builds a flat item list in which a header item is inserted before each new section, and records
 * each section's key and position in sections. Items must arrive grouped by section.
 * getSectionsIfReady exposes the sections only once the list holds enough items and sections.
 */
package dralalio.launcher.scrollbar

import app.widget.BaseItem
import app.widget.SectionHeaderItem
import common.reportError

import dralalio.launcher.core.LauncherContext

import kotlin.math.max

class SectionedItemList(private val source: LauncherContext,
                        val items: MutableList<BaseItem>) {

    /**
     * The extra capacity leaves room for headers: size 10 gives 40, and size 100 gives 200.
     */
    constructor(source: LauncherContext, size: Int) : this(source, ArrayList(size + max(30, size)))

    /** The items, under the name the shortcut preview reads. */
    val sourceHsiList: MutableList<BaseItem> get() = items

    private var lastSection: SectionKey? = null
    val sections = ArrayList<SectionEntry>(30)

    fun addItem(item: BaseItem) {
        val section = item.scrollbar
        if (lastSection != null && lastSection == section) {
            items.add(item)
            return
        }

        // Placeholder items are appended without a header and leave lastSection unchanged.
        if (section !is PlaceholderSection) {
            // The index points at the item after its header. For example, with 5 items the header
            // goes at 5 and the item at 6.
            val entry = SectionEntry(section, items.size + 1)
            // Entries compare by key only, so a key seen earlier but not just before counts as a
            // duplicate. It is reported and the item is dropped.
            if (sections.contains(entry)) {
                IllegalStateException(
                    "Section $section already added. hsi: $item, " +
                            "lastSection: $lastSection, " +
                            "lastHsi: ${items.last()} " +
                            "SectionsSize: ${sections.size}, " +
                            "hsiListSize: ${items.size}"
                ).reportError()
                return
            } else {
                lastSection = section
                sections.add(entry)
                items.add(SectionHeaderItem(source, section))
            }
        }

        items.add(item)
    }

    fun getSectionsIfReady(): List<SectionEntry> {
        return when {
            // Both counts include header items.
            items.size < 6 -> emptyList()
            sections.size < 3 -> emptyList()
            else -> sections
        }
    }

    fun addSection(section: SectionKey) {
        sections.add(SectionEntry(section, -1))
    }

    class SectionEntry(val key: SectionKey,
                       val index: Int) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SectionEntry) return false
            return key == other.key
        }

        override fun hashCode() = key.hashCode()
        /**
         * An index of -1 marks entries from addSection, which have no item position.
         */
        fun isSentinel() = index == -1
        override fun toString() = "BAnuyQWOdvc7clsK(PgLp2BSyfQ=$key)"
    }
}
