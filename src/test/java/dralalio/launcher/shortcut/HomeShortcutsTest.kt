/*
 * SystemShortcuts replaces Robolectric's LauncherApps shadow with one backed by three static
 * lists: the published shortcuts, the ids started, and the registered callbacks. Queries filter
 * the list by package, ids and pinned flag, which are read by reflection from the query's private
 * fields. Pinning rewrites the pin flags of one package and then notifies the callbacks through
 * changed(), and starting a disabled shortcut throws. Because the lists are static,
 * HomeShortcutsTest clears them and grants shortcut host permission before each test. It then
 * publishes shortcuts, starts home, and reads the adapter's items as label rows, waiting with
 * idleUntil because loading is asynchronous.
 */
package dralalio.launcher.shortcut

import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.os.Bundle
import android.os.Process
import android.os.UserHandle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.ui.AppItem
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeListAdapter
import dralalio.launcher.ui.LauncherStart
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.shadows.ShadowToast
import dralalio.launcher.util.makeAnotherAppTheDefaultHome
import org.robolectric.util.ReflectionHelpers.getField

/**
 * The system's app shortcuts as LauncherApps serves them to the default launcher: queries by
 * package, id and pin state, pins, starts, and change callbacks (Robolectric's own keeps no pins
 * and starts none).
 */
@Implements(LauncherApps::class)
class SystemShortcuts : ShadowLauncherApps() {
    /**
     * Static, so the shadow instance Robolectric creates and the test code share the same state.
     */
    companion object {
        val list = ArrayList<ShortcutInfo>()
        val started = ArrayList<String>()
        val callbacks = ArrayList<LauncherApps.Callback>()

        /** The app [pkg] tells the launchers that its shortcuts changed. */
        fun changed(pkg: String) = callbacks.toList().forEach {
            it.onShortcutsChanged(pkg, list.filter { s -> s.`package` == pkg }.toMutableList(), Process.myUserHandle())
        }
    }

    @Implementation
    override fun getShortcuts(query: LauncherApps.ShortcutQuery, user: UserHandle): List<ShortcutInfo> {
        // A null package or null ids means no filter on that field.
        val pkg = getField<String?>(query, "mPackage")
        val ids = getField<List<String>?>(query, "mShortcutIds")
        // Only flags equal to FLAG_MATCH_PINNED exactly count as pinned-only; any other flag value
        // returns pinned and unpinned shortcuts alike.
        val pinnedOnly = getField<Int>(query, "mQueryFlags") == LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
        return list.filter { (pkg == null || it.`package` == pkg) && (ids == null || it.id in ids) && (!pinnedOnly || it.isPinned) }
    }

    @Implementation
    override fun pinShortcuts(packageName: String, shortcutIds: List<String>, user: UserHandle) {
        // Replaces the package's pinned set: listed ids get the flag and every other shortcut of
        // that package loses it, so an empty list unpins them all.
        list.filter { it.`package` == packageName }.forEach {
            if (it.id in shortcutIds) it.addFlags(ShortcutInfo.FLAG_PINNED) else it.clearFlags(ShortcutInfo.FLAG_PINNED)
        }
        changed(packageName)
    }

    /** A disabled shortcut is refused, as the system does. */
    @Implementation
    override fun startShortcut(packageName: String, shortcutId: String, sourceBounds: Rect?, startActivityOptions: Bundle?, user: UserHandle) {
        // Matched by id alone, across all packages.
        if (list.any { it.id == shortcutId && !it.isEnabled }) throw android.content.ActivityNotFoundException()
        started += shortcutId
    }

    @Implementation
    override fun registerCallback(callback: LauncherApps.Callback, handler: android.os.Handler?) {
        callbacks += callback
    }

    @Implementation
    override fun unregisterCallback(callback: LauncherApps.Callback) {
        callbacks -= callback
    }
}

/** App shortcuts in the home list, pinned, opened and removed there, kept live, and in the "Add shortcut" screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SystemShortcuts::class])
class HomeShortcutsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun system() {
        // The lists are static and would otherwise carry over between tests.
        listOf(SystemShortcuts.list, SystemShortcuts.started, SystemShortcuts.callbacks).forEach { it.clear() }
        // Without this permission the launcher cannot read shortcuts, as the default-home test
        // shows.
        shadowOf(app.getSystemService(LauncherApps::class.java)).setHasShortcutHostPermission(true)
    }

    @After
    fun shutdown() = TestHub.shutdown()

    /** The app [name] (org.example.<name> unless [pkg] is given) publishes the shortcut [id] for its main activity. */
    private fun publish(name: String, id: String, pinned: Boolean = false, pkg: String = "org.example.$name") {
        // Overriding getPackageName makes the ShortcutInfo report pkg as its package, which
        // getShortcuts and pinShortcuts filter on.
        val info = ShortcutInfo.Builder(object : ContextWrapper(app) { override fun getPackageName() = pkg }, id)
            .setShortLabel(id).setIntent(Intent(Intent.ACTION_VIEW)).setActivity(ComponentName(pkg, "$pkg.Main")).build()
        // Pinned on publishing, before any launcher acts.
        if (pinned) info.addFlags(ShortcutInfo.FLAG_PINNED)
        SystemShortcuts.list += info
    }

    private fun list(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.recycler_view)

    /** The app and shortcut rows of the list shown, shortcuts as "- <label>". */
    private fun rows(home: HomeActivity) = (list(home).adapter as HomeListAdapter).items.mapNotNull {
        (it as? AppItem)?.entry?.label?.toString() ?: (it as? ShortcutItem)?.let { row -> "- " + row.shortcutInfo().label }
    }

    /**
     * Returns the first match, so for a shortcut that is pinned and also listed under its app, the
     * pinned row is returned. For rows "- home", "Maps", "- home" that is position 0. The view is
     * scrolled into place and the list settled so its holder exists; a missing label gives -1, a
     * null holder, and a failing !!.
     */
    private fun row(home: HomeActivity, label: String): View {
        val items = (list(home).adapter as HomeListAdapter).items
        val position = items.indexOfFirst { it is ShortcutItem && it.shortcutInfo().label == label }
        list(home).scrollToPosition(position)
        TestHub.settle()
        return list(home).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private lateinit var hub: LauncherContext

    /**
     * A fresh hub for each call, then home with the given app labels.
     */
    private fun start(vararg apps: String): HomeActivity {
        hub = TestHub.create()
        return LauncherStart.startHome(apps.toList())
    }

    @Test
    fun eachAppsShortcutsShowUnderItAndAPinnedOneJoinsThePinnedRowsAtOnce() {
        publish("mail", "compose")
        publish("maps", "home")
        val home = start("Mail", "Maps")
        // Each shortcut is listed under its own app.
        assertTrue(TestHub.idleUntil { rows(home) == listOf("Mail", "- compose", "Maps", "- home") })
        // Not pinned yet, so the shortcut's own action pins it with the system.
        row(home, "home").performLongClick()
        // A pinned shortcut is listed ahead of the apps and also stays under its app.
        assertTrue(TestHub.idleUntil { rows(home) == listOf("- home", "Mail", "- compose", "Maps", "- home") })
        assertTrue(SystemShortcuts.list.single { it.id == "home" }.isPinned)
    }

    @Test
    fun aPinnedShortcutOpensByItsIdAndRemovingItUnpinsIt() {
        publish("maps", "home", pinned = true)
        val home = start("Maps")
        assertTrue(TestHub.idleUntil { rows(home) == listOf("- home", "Maps", "- home") })
        // The first match is the pinned row, and tapping it starts the shortcut by id.
        row(home, "home").performClick()
        assertEquals(listOf("home"), SystemShortcuts.started)

        // A long click on a pinned row asks for confirmation; confirming unpins the shortcut,
        // which removes the top row.
        row(home, "home").performLongClick()
        TestHub.settle()
        home.dialogRootView.findViewById<View>(R.id.confirm_positive_button).performClick()
        assertTrue(TestHub.idleUntil { rows(home) == listOf("Maps", "- home") })
        assertTrue(SystemShortcuts.list.none { it.isPinned })
    }

    @Test
    fun aDisabledShortcutSaysSoWhenTapped() {
        publish("maps", "home", pinned = true)
        val home = start("Maps")
        assertTrue(TestHub.idleUntil { rows(home) == listOf("- home", "Maps", "- home") })
        // Disabled after the list has loaded, so the tap meets the shadow's exception, shows the
        // disabled message, and starts nothing.
        SystemShortcuts.list.single().apply { setDisabledMessage("Route gone"); addFlags(ShortcutInfo.FLAG_DISABLED) }
        row(home, "home").performClick()
        assertTrue(TestHub.idleUntil { ShadowToast.getTextOfLatestToast() == "Route gone" })
        assertTrue(SystemShortcuts.started.isEmpty())
    }

    @Test
    fun shortcutsLoadOnceTheLauncherBecomesTheDefaultHome() {
        publish("maps", "home")
        makeAnotherAppTheDefaultHome()
        shadowOf(app.getSystemService(LauncherApps::class.java)).setHasShortcutHostPermission(false)
        val home = start("Maps")
        TestHub.settle()
        // Without permission, only the app row appears.
        assertEquals(listOf("Maps"), rows(home))
        // The user makes this app the default home, so the system lets it read the shortcuts, and presses HOME.
        app.packageManager.setComponentEnabledSetting(ComponentName(app, HomeActivity::class.java), 0, 0)
        shadowOf(app.getSystemService(LauncherApps::class.java)).setHasShortcutHostPermission(true)
        // A new HOME intent to the running activity makes it load the shortcuts, which are now
        // readable.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
            .callActivityOnNewIntent(home, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        assertTrue(TestHub.idleUntil { rows(home) == listOf("Maps", "- home") })
    }

    @Test
    fun shortcutsAnAppAddsOrDropsWhileTheLauncherRunsShowAtOnce() {
        publish("mail", "compose")
        val home = start("Mail")
        assertTrue(TestHub.idleUntil { rows(home) == listOf("Mail", "- compose") })
        publish("mail", "inbox")
        SystemShortcuts.changed("org.example.mail")
        // Sorted, since the order of the new shortcut relative to the old one is not asserted.
        assertTrue(TestHub.idleUntil { rows(home).sorted() == listOf("- compose", "- inbox", "Mail") })
        // The removal reaches the launcher only through the changed() notification.
        SystemShortcuts.list.removeAll { it.id == "compose" }
        SystemShortcuts.changed("org.example.mail")
        assertTrue(TestHub.idleUntil { rows(home) == listOf("Mail", "- inbox") })
    }

    @Test
    fun aSesameShortcutTheSystemHoldsIsPinnedThereAndNeverStoredAgain() {
        // Published under this package, and the launcher stores it in its shortcut table once it
        // loads.
        publish("mail", "inbox", pkg = "ninja.sesame.app.edge")
        start("Mail")
        val dao = hub.database.shortcutDao()
        assertTrue(TestHub.idleUntil { dao.getAll().size == 1 })
        val open = ShortcutAction("open", "Open", Intent(Intent.ACTION_VIEW))
        val inbox = SesameShortcut("inbox", "org.example.mail", "appComponent", null, null, "Inbox", listOf(open))
        // Pinning through the shortcut manager pins the system's matching shortcut.
        hub.shortcutManager.pinSesameShortcut(inbox, open)
        assertTrue(TestHub.idleUntil { SystemShortcuts.list.single().isPinned })
        // Pinned now, so a second pin is refused.
        hub.shortcutManager.pinSesameShortcut(inbox, open)
        TestHub.settle()
        // Still a single stored row, so the refused second pin added nothing.
        assertEquals(listOf("inbox"), dao.getAll().map { it.shortcutId })
    }

    @Test
    fun theAddShortcutScreenListsShortcutsUnderTheirAppAndPinsThePickedOne() {
        publish("mail", "compose")
        publish("maps", "home")
        val home = start("Mail", "Maps")
        assertTrue(TestHub.idleUntil { rows(home).size == 4 })
        // Pushed onto home's screen stack, so the same list switches to app headers and shortcuts.
        hub.screenStack.push(ShortcutPreviewScreen(hub))
        assertTrue(TestHub.idleUntil { (list(home).adapter as HomeListAdapter).items.count { it is AppHeaderItem } == 2 })
        val items = (list(home).adapter as HomeListAdapter).items
        // Each header is followed by its app's shortcut, in app order.
        assertEquals(listOf("AppHeaderItem", "ShortcutItem", "AppHeaderItem", "ShortcutItem"),
            items.filter { it is AppHeaderItem || it is ShortcutItem }.map { it.javaClass.simpleName })
        // Tapping a shortcut in this screen pins it with the system.
        row(home, "compose").performClick()
        assertTrue(TestHub.idleUntil { SystemShortcuts.list.single { it.id == "compose" }.isPinned })
    }
}
