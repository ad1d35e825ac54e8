/*
 * Drives the hub's shortcut manager end to end under Robolectric. The system's shortcuts come from
 * the LauncherApps shadow, and results are checked in the shortcut table, in the hub's
 * shortcutInfoSource and in the home list. Most flows run asynchronously, so each test waits with
 * TestHub.idleUntil before it asserts. The legacy path runs from pinItem on a ShortcutCreatorItem
 * to an ACTION_CREATE_SHORTCUT request from HomeActivity, whose result the test feeds back.
 * Pinning, unpinning and the pinned list work on rows inserted directly.
 */
package dralalio.launcher.shortcut

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.net.Uri
import android.os.Process
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeListAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

/** The hub's shortcut manager: first load, legacy shortcuts, pin and unpin, Sesame pins, pinned list. */
@RunWith(RobolectricTestRunner::class)
class ShortcutManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow lets the tests grant the shortcut host permission and add dynamic shortcuts that
     * the system then reports.
     */
    private val launcherApps = shadowOf(app.getSystemService(LauncherApps::class.java))

    @After
    fun shutdown() = TestHub.shutdown()

    /**
     * Inserts a type-1 row for the current user, with one launch URI per label. It then reads the
     * row back by its timestamp (the label's hash), so the returned row carries its database id.
     */
    private fun intentRow(hub: LauncherContext, label: String, flags: Int = 0): ShortcutEntity {
        val row = ShortcutEntity(0, "p", null, hub.userStore.currentUser, label, "https://example.org/$label#Intent;end", "",
            label, label, label, flags, null, 0, label.hashCode().toLong(), 1, 0, 0, 0, null, null, 0)
        val dao = hub.database.shortcutDao()
        dao.insert(row)
        return dao.getById(dao.getId(row.timeStamp)!!)!!
    }

    @Test
    fun theSystemsShortcutsAreLoadedWhenTheHomeScreenStarts() {
        // Grants the permission and registers one dynamic shortcut before the hub exists, so the
        // first load finds it.
        launcherApps.setHasShortcutHostPermission(true)
        launcherApps.addDynamicShortcut(ShortcutInfo.Builder(app, "compose").setShortLabel("Compose")
            .setIntent(Intent(Intent.ACTION_VIEW)).setActivity(ComponentName(app, "x.Main")).build())
        val hub = TestHub.create()
        // Starting the home screen triggers the first load; the preference checked below marks
        // that load as done.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val dao = hub.database.shortcutDao()
        assertTrue(TestHub.idleUntil { hub.prefs.getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false) })
        val row = dao.getAll().single()
        // The dynamic shortcut is stored as type 0, with its label and the class of its target
        // activity.
        assertEquals(listOf("compose", "Compose", 0, "x.Main"), listOf(row.shortcutId, row.label, row.type, row.className))
    }

    /** From the home screen, a shortcut creator is picked and answers with [result]. */
    private fun creatorResult(result: Intent): Pair<LauncherContext, HomeActivity> {
        launcherApps.setHasShortcutHostPermission(true)
        val hub = TestHub.create()
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get()
        // A minimal ActivityInfo for the creator. LauncherActivityInfo has no public constructor,
        // so it is built by reflection around a LauncherActivityInfoInternal for the current user.
        val info = ActivityInfo().apply {
            packageName = "com.maker"; name = "com.maker.Create"; nonLocalizedLabel = "Maker"; applicationInfo = ApplicationInfo()
        }
        val creator = ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java, ClassParameter.from(android.content.Context::class.java, app),
            ClassParameter.from(LauncherActivityInfoInternal::class.java, LauncherActivityInfoInternal(info, null, Process.myUserHandle())))
        // Pinning a creator item stores nothing yet. It makes the home activity start the creator
        // for a result, which is checked next.
        hub.shortcutManager.pinItem(ShortcutCreatorItem(hub, creator, hub.iconLoader))
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, request.intent.action)
        // Delivers result with RESULT_OK, as the creator's answer to that request.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result)
        return hub to home
    }

    @Test
    fun aCreatedLegacyShortcutIsStoredAndShown() {
        // A legacy answer: the intent to launch under EXTRA_SHORTCUT_INTENT and the label under
        // EXTRA_SHORTCUT_NAME.
        val (hub, home) = creatorResult(Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org")))
            .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example"))
        assertTrue(TestHub.idleUntil { hub.shortcutInfoSource.all().isNotEmpty() })
        val row = hub.database.shortcutDao().getAll().single()
        // The created shortcut is stored as type 1.
        assertEquals(listOf("Example", 1), listOf(row.label, row.type))
        // The item that the source holds points to the stored row by its id.
        assertEquals(row.id, hub.shortcutInfoSource.all().single().iconInfo.id)
        // The home list shows it with the pinned shortcuts.
        val list = home.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(TestHub.idleUntil { (list.adapter as HomeListAdapter).items.any { it is ShortcutItem && it.shortcutInfo().label == "Example" } })
    }

    @Test
    fun aCreatorResultWithoutItsIntentShowsTheErrorAndStoresNothing() {
        // Only the name is given, so the manager has no intent to store.
        val (hub, _) = creatorResult(Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example"))
        assertTrue(TestHub.idleUntil { ShadowToast.getTextOfLatestToast() == "no shortcut intent" })
        assertTrue(hub.database.shortcutDao().getAll().isEmpty())
    }

    @Test
    fun pinningSetsTheFlagAndShowsTheItemUnpinningDeletesTheRow() {
        val hub = TestHub.create()
        val dao = hub.database.shortcutDao()
        val item = ShortcutInfo2(hub, intentRow(hub, "docs"))
        // The row starts without bit 2; pinning sets the bit and makes the source hold the item.
        hub.shortcutManager.pinItem(item)
        assertTrue(TestHub.idleUntil { hub.shortcutInfoSource.getShortcut(item.id, false) != null })
        assertEquals(2, dao.getById(item.id)!!.flags and 2)
        // On a pinned item, refreshItem removes both the shown item and the database row.
        hub.shortcutManager.refreshItem(item)
        assertTrue(TestHub.idleUntil { hub.shortcutInfoSource.getShortcut(item.id, false) == null })
        assertNull(dao.getById(item.id))
    }

    @Test
    fun thePinnedListHoldsOnlyPinnedRows() {
        launcherApps.setHasShortcutHostPermission(true)
        val hub = TestHub.create()
        // One row with bit 2 and one without; only the id of the pinned row may appear.
        val pinned = intentRow(hub, "pinned", flags = 2)
        intentRow(hub, "loose")
        assertEquals(listOf(pinned.id), hub.shortcutManager.getPinnedShortcuts(hub.iconLoader).map { it.iconInfo.id })
    }

    @Test
    fun aNewSesameShortcutIsStoredPinnedAndShown() {
        val hub = TestHub.create()
        // The pinned action carries the dial intent, which ends up as the row's launch intent.
        val call = ShortcutAction("call", "Call", Intent(Intent.ACTION_DIAL, Uri.parse("tel:123")))
        hub.shortcutManager.pinSesameShortcut(SesameShortcut("mum", "com.contacts", "suggestion", null, null, "Mum", listOf(call)), call)
        assertTrue(TestHub.idleUntil { hub.shortcutInfoSource.all().isNotEmpty() })
        val row = hub.database.shortcutDao().getAll().single()
        // The row takes the package of the Sesame shortcut and the label of the action. It is type
        // 2 and carries the pin bit.
        assertEquals(listOf("com.contacts", "Call", 2, 2), listOf(row.packageName, row.label, row.type, row.flags and 2))
        // launchIntents holds an intent URI, so parsing it gives back the dial action.
        assertEquals(Intent.ACTION_DIAL, Intent.parseUri(row.launchIntents, 0).action)
    }
}
