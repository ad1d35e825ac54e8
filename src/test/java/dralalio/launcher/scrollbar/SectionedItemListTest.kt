/*
 * Builds a SectionedItemList from plain labels and checks its rows and the bar entries from
 * getSectionsIfReady. Each new first letter gets a header in front of its first item, and entry
 * indexes point at the row after each header. When a letter comes back after another section, the
 * later item is missing and no entries are returned.
 */
package dralalio.launcher.scrollbar

import android.content.ComponentName
import android.os.Process
import app.widget.SectionHeaderItem
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.ui.AppEntry
import dralalio.launcher.ui.AppItem
import dralalio.launcher.ui.Favorites
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A list split in sections: a header in front of each, and the bar's entries pointing at them. */
@RunWith(RobolectricTestRunner::class)
class SectionedItemListTest {
    /**
     * JUnit creates one instance per test method, so each test gets its own hub, and tearDown
     * shuts it down.
     */
    private val hub = TestHub.create()

    @After
    fun tearDown() = TestHub.shutdown()

    private fun sectioned(vararg labels: String) = SectionedItemList(hub, labels.size).apply {
        labels.forEach { addItem(AppItem(hub, 0, AppEntry(it, ComponentName("p", it), Process.myUserHandle(), null), Favorites(hub.prefs))) }
    }

    private fun rows(list: SectionedItemList) =
        list.items.map { if (it is SectionHeaderItem) "#" + it.section.label() else (it as AppItem).entry.label }

    @Test
    fun eachSectionGetsOneHeaderAndAnEntryPointingAtItsFirstItem() {
        // Headers take rows 0, 3 and 5, so the first items sit at 1, 4 and 6, which are the
        // expected entry indexes.
        val list = sectioned("Apple", "Avocado", "Banana", "Cherry")
        assertEquals(listOf("#A", "Apple", "Avocado", "#B", "Banana", "#C", "Cherry"), rows(list))
        assertEquals(listOf(1, 4, 6), list.getSectionsIfReady().map { it.index })
    }

    @Test
    fun aSectionThatComesBackIsDroppedAndAShortListGetsNoIndex() {
        // Avocado would reopen section A after B, so it gets no row, and getSectionsIfReady
        // returns an empty list.
        val list = sectioned("Apple", "Banana", "Avocado")
        assertEquals(listOf("#A", "Apple", "#B", "Banana"), rows(list))
        assertEquals(emptyList<Any>(), list.getSectionsIfReady())
    }
}
