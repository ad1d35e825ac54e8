package dralalio.launcher.ui

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.widget.ScreenType
import common.SearchScreen
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogConfig
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

/** The home screen's jobs besides its start: search, back, settings, system UI, close-app, plug-in. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val hub = TestHub.create()

    @After
    fun tearDown() = TestHub.shutdown()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun home(intent: Intent = Intent(Intent.ACTION_MAIN)) =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup()

    private fun list(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.recycler_view)

    @Test
    fun aTapOnTheButtonOpensTheSearchWhoseQueryGoesToTheWebSearch() {
        val home = home().get()
        val fab = home.findViewById<View>(R.id.large_fab)
        val now = SystemClock.uptimeMillis()
        fab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        fab.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        idle()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.toolbar_box).visibility)

        val field = home.findViewById<EditText>(R.id.toolbar_text)
        field.setText("maps")
        assertEquals("maps", (hub.navigator.currentScreen() as SearchScreen).query.value)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val started = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_WEB_SEARCH, started.action)
        assertEquals("maps", started.getStringExtra(SearchManager.QUERY))
        assertEquals(ScreenType.HOME, hub.navigator.currentType())
    }

    @Test
    fun anUpwardSwipeOnTheButtonTogglesTheFastScrollBar() {
        val home = home().get()
        val bar = home.findViewById<ScrollbarView>(R.id.scroll_view)
        val fab = home.findViewById<View>(R.id.large_fab)
        assertTrue(bar.scrollbarEnabled)
        val now = SystemClock.uptimeMillis()
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            fab.dispatchTouchEvent(MotionEvent.obtain(now, now + 10L * i, action, 20f, 200f - 50f * i, 0))
        }
        idle()
        assertFalse(bar.scrollbarEnabled)
    }

    @Test
    fun aSlashQueryRunsTheConsoleCommandInsteadOfSearching() {
        val home = home().get()
        hub.navigator.openSearch()
        idle()
        home.findViewById<EditText>(R.id.toolbar_text).apply { setText("/suppressSetLauncherPrompt") }
            .onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(hub.launcherPrompt.suppressed)
        assertEquals(null, shadowOf(home).nextStartedActivity)
    }

    @Test
    fun backClosesTheSearchFirstThenTakesTheListToItsTop() {
        val home = LauncherStart.startHome(('A'..'T').map { "$it App" })
        val list = list(home)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        hub.navigator.openSearch()
        idle()

        home.onBackPressed()
        idle()
        assertEquals(ScreenType.HOME, hub.navigator.currentType())
        assertTrue(list.canScrollVertically(-1))

        home.onBackPressed()
        idle()
        assertFalse(list.canScrollVertically(-1))
        assertFalse(home.isFinishing)
    }

    @Test
    fun theHomeKeyOnTheShownHomeScreenTakesTheListUpButNotWhenItBringsHomeBack() {
        val home = LauncherStart.startHome(('A'..'T').map { "$it App" })
        val list = list(home)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        home.onWindowFocusChanged(true)
        for (flags in listOf(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, 0)) {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(flags)
            ReflectionHelpers.callInstanceMethod<Unit>(home, "onNewIntent", ClassParameter.from(Intent::class.java, intent))
            idle()
            assertEquals(flags != 0, list.canScrollVertically(-1))
        }
    }

    @Test
    fun theSettingsRowOpensTheSettings() {
        val home = home().get()
        val adapter = list(home).adapter as HomeListAdapter
        assertTrue(TestHub.idleUntil { adapter.items.any { it is SettingsItem } })
        idle()
        list(home).findViewHolderForAdapterPosition(adapter.items.indexOfFirst { it is SettingsItem })!!.itemView.performClick()
        idle()
        assertEquals(SettingsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(hub.prefs.getBoolean("dralalio.launcher.key.SETTINGS_OPENED", false))
    }

    @Test
    fun hidingTheStatusBarNeedsProOrALockedOrientation() {
        hub.prefs.edit().putBoolean("dralalio.launcher.key.HIDE_STATUS_BAR", true).commit()
        val home = home().get()
        val hidden = { home.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0 }
        assertFalse(hidden())
        home.setOrientationLocked(true)
        assertTrue(hidden())
        assertTrue(home.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0)
    }

    @Test
    fun aClosingAppIsAnimatedOverTheHomeScreenThenGone() {
        val controller = home()
        val root = controller.get().dialogRootView
        val closing = { (0 until root.childCount).any { root.getChildAt(it) is CloseAppAnimationView } }
        controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            .putExtra(ActivityIntents.EXTRA_CLOSE_APP_BOUNDS, Rect(10, 10, 60, 60)))
        assertTrue(closing())
        idle()
        assertFalse(closing())
    }

    @Test
    fun aLocalePluginHostAskingForANewSettingGetsOne() {
        val home = home(Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")).get()
        assertEquals(Activity.RESULT_OK, shadowOf(home).resultCode)
        assertEquals(home.getString(R.string.locale_plugin_blurb),
            shadowOf(home).resultIntent.getStringExtra(LocalePlugin.EXTRA_BLURB))
    }

    private fun appRows(home: HomeActivity) = LauncherStart.homeRows(home).filter { it.startsWith("  ") }.map { it.trim() }

    private fun row(home: HomeActivity, label: String): View {
        val adapter = list(home).adapter as HomeListAdapter
        val position = adapter.items.indexOfFirst { it is AppItem && it.entry.label == label }
        return list(home).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun command(home: HomeActivity, text: String) {
        hub.navigator.openSearch()
        idle()
        home.findViewById<EditText>(R.id.toolbar_text).apply { setText(text) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    @Test
    fun typingNarrowsTheListToTheAppsWhoseLabelHoldsTheQuery() {
        val home = LauncherStart.startHome(listOf("Calculator", "Camera", "Maps"))
        hub.navigator.openSearch()
        idle()
        val field = home.findViewById<EditText>(R.id.toolbar_text)
        for ((query, found) in listOf("ca" to listOf("Calculator", "Camera"), "CAM" to listOf("Camera"), "zzz" to emptyList(),
                "" to listOf("Calculator", "Camera", "Maps"))) {
            field.setText(query)
            idle()
            assertEquals(query, found, appRows(home))
        }
    }

    @Test
    fun theLoadedAppsAreStoredAndALaunchFromTheListCountsItsUsage() {
        val serial = hub.dbAccess.getSerialNumber(android.os.Process.myUserHandle())
        val db = hub.database.openHelper.writableDatabase
        for ((id, pkg) in listOf(7 to "org.example.maps", 8 to "org.example.gone")) {
            db.execSQL("INSERT INTO App VALUES (?, ?, ?, ?, 0, x'00', 0, 0, 0, 0, 0, 'Old', 'old', 0, 0, 5, 0)",
                arrayOf<Any>(id, pkg, "$pkg.Main", serial))
        }
        val home = LauncherStart.startHome(listOf("Maps", "Camera"))
        val rows = hub.database.appDao.getItems().associateBy { it.packageName }
        assertEquals(setOf("org.example.maps", "org.example.camera"), rows.keys)
        assertEquals(listOf(7, 5, "Maps", "maps"), rows.getValue("org.example.maps").run { listOf(id, usage, label, normalizedLabel) })
        assertTrue(rows.getValue("org.example.camera").icon.size > 1)

        row(home, "Camera").performClick()
        assertTrue(TestHub.idleUntil { hub.database.appDao.find(rows.getValue("org.example.camera").id)!!.usage == 1 })
        command(home, "/dumpusage")
        assertTrue(TestHub.idleUntil { hub.dialogManager.getCurrentDialog() != null })
        assertTrue((hub.dialogManager.getCurrentDialog() as DialogConfig).message.toString()
            .startsWith("Number of ... used apps: \noften: 0 \noccasionally: 2\nrarely: 0"))
    }

    @Test
    fun aHiddenAppLeavesTheListAndTheOtherStays() {
        val home = LauncherStart.startHome(listOf("Maps", "Camera"))
        row(home, "Maps").performLongClick()
        idle()
        home.findViewById<View>(R.id.confirm_content_button).performClick()
        assertTrue(TestHub.idleUntil { "Maps" !in appRows(home) })
        assertEquals(listOf("Camera"), appRows(home))
    }
}
