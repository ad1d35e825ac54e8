/*
 * Checks that the stored shortcut rows of a package are brought in line with the system's current
 * list. This happens through UpdateShortcutTask directly, and through the shortcut manager once
 * the first load is marked as done. System shortcuts come from the LauncherApps shadow, and stored
 * rows are inserted straight into the table. Each test waits for the asynchronous work before it
 * reads the table and the hub's shortcutInfoSource.
 */
package dralalio.launcher.shortcut

import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import app.widget.PackageUser
import dralalio.launcher.purchase.TestHub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The stored shortcuts of a changed package follow the system's list (UpdateShortcutTask, LiveChangesTask). */
@RunWith(RobolectricTestRunner::class)
class UpdateShortcutTaskTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun shutdown() = TestHub.shutdown()

    /**
     * A system shortcut whose label is its id in upper case, optionally flagged as pinned.
     */
    private fun live(id: String, pinned: Boolean = false) = ShortcutInfo.Builder(app, id).setShortLabel(id.uppercase())
        .setIntent(Intent(Intent.ACTION_VIEW)).build().also { if (pinned) it.addFlags(ShortcutInfo.FLAG_PINNED) }

    /**
     * Stores a type-0 row for the test's own package and the current user, with flags 8 and the
     * given label; its timestamp is the length of the id.
     */
    private fun store(hub: dralalio.launcher.core.LauncherContext, id: String, label: String = id) = hub.database.shortcutDao().insert(
        ShortcutEntity(0, app.packageName, null, hub.userStore.currentUser, id, "", "", label, id, id, 8, null, 0, id.length.toLong(), 0, 0, 0, 0, null, null, 0))

    @Test
    fun savedOnlyRowsGoLiveOnlyOnesComeChangedOnesAreRewritten() {
        val launcherApps = shadowOf(app.getSystemService(LauncherApps::class.java))
        launcherApps.setHasShortcutHostPermission(true)
        val hub = TestHub.create()
        val dao = hub.database.shortcutDao()
        val user = hub.userStore.currentUser
        // kept is both stored and live, gone is only stored, and new is only live.
        store(hub, "kept")
        store(hub, "gone")
        launcherApps.addDynamicShortcut(live("kept", pinned = true))
        launcherApps.addDynamicShortcut(live("new"))
        // The task is only constructed here; the wait below shows that the work starts from that
        // alone.
        UpdateShortcutTask(hub, hub.shortcutRepository(), listOf(PackageUser(app.packageName, user)), false)
        // Worked outcome: gone is dropped, new is added and kept stays.
        assertTrue(TestHub.idleUntil { dao.getAll().map { it.shortcutId }.sorted() == listOf("kept", "new") })
        val kept = dao.getByShortcutId(app.packageName, "kept", user)!!
        // kept now carries the system's pinned state as flags 2 in place of the stored 8, and the
        // system's label KEPT.
        assertEquals(listOf(2, "KEPT"), listOf(kept.flags, kept.label))
        // Kept turned removable (pinned), so it is shown now; the new one is not removable (flag 8).
        assertNotNull(hub.shortcutInfoSource.getShortcut(kept.id, false))
        assertEquals(1, hub.shortcutInfoSource.all().size)
    }

    @Test
    fun onceLoadedTheManagerReconcilesStoredPackagesInsteadOfReloading() {
        val launcherApps = shadowOf(app.getSystemService(LauncherApps::class.java))
        launcherApps.setHasShortcutHostPermission(true)
        val hub = TestHub.create()
        // With the first load marked as done, the manager reconciles the stored packages instead
        // of loading everything again.
        hub.prefs.edit().putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", true).commit()
        store(hub, "kept", label = "old")
        store(hub, "gone")
        // Only kept is live, so gone has no live counterpart.
        launcherApps.addDynamicShortcut(live("kept"))
        // Reading the property is all the test does to bring the manager up; the reconciliation
        // follows from that alone.
        hub.shortcutManager
        val dao = hub.database.shortcutDao()
        assertTrue(TestHub.idleUntil { dao.getAll().map { it.shortcutId } == listOf("kept") })
        // Unchanged flags: the row is kept as stored, not rebuilt as a full load would.
        assertEquals("old", dao.getAll().single().label)
    }
}
