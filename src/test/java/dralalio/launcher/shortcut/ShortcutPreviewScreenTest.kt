/*
 * Checks that ShortcutPreviewScreen, refreshed asynchronously from the shortcut table, groups rows
 * under one header per installed app. The test inserts nine rows for its own package, which the
 * package manager knows, and one row for a package it does not know. It then waits for the refresh
 * job and counts the resulting items.
 */
package dralalio.launcher.shortcut

import app.widget.ScrollbarAdapter
import dralalio.launcher.purchase.TestHub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The shortcut preview lists stored shortcuts under their app's header. */
@RunWith(RobolectricTestRunner::class)
class ShortcutPreviewScreenTest {
    @After
    fun shutdown() = TestHub.shutdown()

    @Test
    fun eachInstalledAppGetsAHeaderAndAtMostEightShortcuts() {
        val hub = TestHub.create()
        val user = hub.userStore.currentUser
        val own = RuntimeEnvironment.getApplication().packageName
        // Indices 0 to 8 use the test's own package and index 9 a package that is not installed;
        // each index also serves as the row's timestamp.
        for ((i, pkg) in (List(9) { own } + "not.installed").withIndex()) {
            hub.database.shortcutDao().insert(ShortcutEntity(0, pkg, null, user, "s$i", "", "", "S$i", null, "s$i", 0, null, 0,
                i.toLong(), 1, 0, 0, 0, null, null, 0))
        }
        val screen = ShortcutPreviewScreen(hub)
        // refreshAsync returns a job, and the items are read only once that job has completed.
        val job = screen.refreshAsync()
        assertTrue(TestHub.idleUntil { job.isCompleted })
        val items = screen.items
        // A ScrollbarAdapter item leads the list.
        assertTrue(items.first() is ScrollbarAdapter)
        // The shortcuts of the app that is not installed are dropped.
        assertEquals(listOf(1, 8), listOf(items.count { it is AppHeaderItem }, items.count { it is ShortcutItem }))
        // The header comes before the first shortcut.
        assertTrue(items.indexOfFirst { it is AppHeaderItem } < items.indexOfFirst { it is ShortcutItem })
    }
}
