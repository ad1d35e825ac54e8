/*
 * Robolectric tests of how HomeActivity behaves once started: search, gestures, back and home
 * keys, app rows and their options, prompts, settings, system UI and intents from other apps. Each
 * test gets its own hub from a field initializer, and tearDown shuts it down. Activities come
 * either from `home`, which sets up HomeActivity with any intent and returns its controller, or
 * from LauncherStart.startHome, which installs labelled apps first. Tests act through touch
 * events, key callbacks, the search field and dialog buttons, then read the results from
 * hub.navigator, hub.prefs, hub.database and the list adapter's items. The `command` helper opens
 * the search, runs one query and closes the search again.
 */
package dralalio.launcher.ui

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.provider.Settings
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
import dralalio.launcher.util.SlideFadeItemAnimator
import dralalio.launcher.util.makeAnotherAppTheDefaultHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

/** The home screen's jobs besides its start: search, app rows and options, gestures, prompts, back, settings, system UI, close-app, plug-in. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * JUnit makes a new instance for every test, so each test gets its own hub, created before any
     * activity is built.
     */
    private val hub = TestHub.create()

    @After
    fun tearDown() = TestHub.shutdown()

    /**
     * Two seconds of main-looper time let posted work and short animations finish; slower work is
     * waited for with TestHub.idleUntil.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Returns the controller rather than the activity, so tests can drive lifecycle steps such as
     * newIntent or pause and resume.
     */
    private fun home(intent: Intent = Intent(Intent.ACTION_MAIN)) =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup()

    private fun list(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.recycler_view)

    @Test
    fun aTapOnTheButtonOpensTheSearchWhoseQueryGoesToTheWebSearch() {
        val home = home().get()
        val fab = home.findViewById<View>(R.id.large_fab)
        val now = SystemClock.uptimeMillis()
        // DOWN and UP at the same point 50 ms apart form a tap, not a swipe.
        fab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        fab.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        idle()
        // A visible toolbar box shows that the search has opened.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.toolbar_box).visibility)

        val field = home.findViewById<EditText>(R.id.toolbar_text)
        field.setText("maps")
        // Text typed into the field reaches the search screen's query before any action is taken.
        assertEquals("maps", (hub.navigator.currentScreen() as SearchScreen).query.value)
        // The search action starts ACTION_WEB_SEARCH carrying the query, and the navigator returns
        // to the home screen.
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
            // For i = 0..3, y runs 200, 150, 100, 50 at 10 ms steps: a swipe 150 px upward over 30
            // ms, starting with the bar enabled.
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
        // A query that starts with a slash runs as a console command.
        home.findViewById<EditText>(R.id.toolbar_text).apply { setText("/suppressSetLauncherPrompt") }
            .onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(hub.launcherPrompt.suppressed)
        // The command starts no activity.
        assertEquals(null, shadowOf(home).nextStartedActivity)
    }

    @Test
    fun backClosesTheSearchFirstThenTakesTheListToItsTop() {
        // Twenty apps, A to T, make the list long enough to scroll away from its top.
        val home = LauncherStart.startHome(('A'..'T').map { "$it App" })
        val list = list(home)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        hub.navigator.openSearch()
        idle()

        home.onBackPressed()
        idle()
        assertEquals(ScreenType.HOME, hub.navigator.currentType())
        // The first back only closes the search and keeps the list's scroll position.
        assertTrue(list.canScrollVertically(-1))

        home.onBackPressed()
        idle()
        // The second back scrolls the list to its top instead of finishing the activity.
        assertFalse(list.canScrollVertically(-1))
        assertFalse(home.isFinishing)
    }

    @Test
    fun theHomeKeyOnTheShownHomeScreenTakesTheListUpButNotWhenItBringsHomeBack() {
        val home = LauncherStart.startHome(('A'..'T').map { "$it App" })
        val list = list(home)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // Window focus marks the home screen as already shown before the HOME intents arrive.
        home.onWindowFocusChanged(true)
        for (flags in listOf(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, 0)) {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(flags)
            // onNewIntent is protected, so it is called through reflection.
            ReflectionHelpers.callInstanceMethod<Unit>(home, "onNewIntent", ClassParameter.from(Intent::class.java, intent))
            idle()
            // With FLAG_ACTIVITY_BROUGHT_TO_FRONT the scroll is kept (canScroll is true); with no
            // flags the list goes back to its top.
            assertEquals(flags != 0, list.canScrollVertically(-1))
        }
    }

    @Test
    fun theSettingsRowOpensTheSettings() {
        val home = home().get()
        val adapter = list(home).adapter as HomeListAdapter
        // The settings row appears after the apps load, so the test waits for it in the adapter
        // items.
        assertTrue(TestHub.idleUntil { adapter.items.any { it is SettingsItem } })
        idle()
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and `!!`
        // would then throw.
        list(home).findViewHolderForAdapterPosition(adapter.items.indexOfFirst { it is SettingsItem })!!.itemView.performClick()
        idle()
        assertEquals(SettingsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Opening the settings records a preference.
        assertTrue(hub.prefs.getBoolean("dralalio.launcher.key.SETTINGS_OPENED", false))
    }

    @Test
    fun hidingTheStatusBarNeedsProOrALockedOrientation() {
        // commit writes the preference at once, before the activity reads it during setup.
        hub.prefs.edit().putBoolean("dralalio.launcher.key.HIDE_STATUS_BAR", true).commit()
        val home = home().get()
        val hidden = { home.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0 }
        // Without pro, the preference alone does not hide the status bar.
        assertFalse(hidden())
        home.setOrientationLocked(true)
        assertTrue(hidden())
        // Locking the orientation hides the navigation bar as well as the status bar.
        assertTrue(home.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0)
    }

    @Test
    fun aClosingAppIsAnimatedOverTheHomeScreenThenGone() {
        val controller = home()
        val root = controller.get().dialogRootView
        val closing = { (0 until root.childCount).any { root.getChildAt(it) is CloseAppAnimationView } }
        // The intent carries the closing app's bounds as a Rect.
        controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            .putExtra(ActivityIntents.EXTRA_CLOSE_APP_BOUNDS, Rect(10, 10, 60, 60)))
        // The animation view is added as soon as the intent arrives and is removed once the looper
        // has run.
        assertTrue(closing())
        idle()
        assertFalse(closing())
    }

    @Test
    fun aLocalePluginHostAskingForANewSettingGetsOne() {
        // An EDIT_SETTING intent from a locale plugin host starts the activity.
        val home = home(Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")).get()
        assertEquals(Activity.RESULT_OK, shadowOf(home).resultCode)
        assertEquals(home.getString(R.string.locale_plugin_blurb),
            shadowOf(home).resultIntent.getStringExtra(LocalePlugin.EXTRA_BLURB))
        // The host gets the answer once the activity finishes; the next home start is left open.
        assertTrue(home.isFinishing)
        // A HOME start right after this one must not finish, and it builds its list, settings row
        // included.
        val next = home(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).get()
        idle()
        assertFalse(next.isFinishing)
        assertTrue("[settings]" in LauncherStart.homeRows(next))
    }

    /**
     * App rows are the lines that homeRows indents with two spaces.
     */
    private fun appRows(home: HomeActivity) = LauncherStart.homeRows(home).filter { it.startsWith("  ") }.map { it.trim() }

    private fun row(home: HomeActivity, label: String): View {
        val adapter = list(home).adapter as HomeListAdapter
        // indexOfFirst gives -1 when no app has this label, and the `!!` on the next line then
        // throws.
        val position = adapter.items.indexOfFirst { it is AppItem && it.entry.label == label }
        return list(home).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun command(home: HomeActivity, text: String) {
        hub.navigator.openSearch()
        idle()
        home.findViewById<EditText>(R.id.toolbar_text).apply { setText(text) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        hub.navigator.closeSearch()
        idle()
    }

    @Test
    fun typingNarrowsTheListToTheAppsWhoseLabelHoldsTheQuery() {
        val home = LauncherStart.startHome(listOf("Calculator", "Camera", "Maps"))
        hub.navigator.openSearch()
        idle()
        val field = home.findViewById<EditText>(R.id.toolbar_text)
        // Each query replaces the last: "ca" matches two labels, "CAM" matches Camera so case is
        // ignored, "zzz" matches none and an empty query shows every app again.
        for ((query, found) in listOf("ca" to listOf("Calculator", "Camera"), "CAM" to listOf("Camera"), "zzz" to emptyList(),
                "" to listOf("Calculator", "Camera", "Maps"))) {
            field.setText(query)
            idle()
            // The query is used as the assertion message, so a failure names the case.
            assertEquals(query, found, appRows(home))
        }
    }

    @Test
    fun theLoadedAppsAreStoredAndALaunchFromTheListCountsItsUsage() {
        val serial = hub.dbAccess.getSerialNumber(android.os.Process.myUserHandle())
        val db = hub.database.openHelper.writableDatabase
        for ((id, pkg) in listOf(7 to "org.example.maps", 8 to "org.example.gone")) {
            // Seeds two stored rows under the current user's serial number: one for an app that
            // will be installed and one that will not, both with the label Old.
            db.execSQL("INSERT INTO App VALUES (?, ?, ?, ?, 0, x'00', 0, 0, 0, 0, 0, 'Old', 'old', 0, 0, 5, 0)",
                arrayOf<Any>(id, pkg, "$pkg.Main", serial))
        }
        val home = LauncherStart.startHome(listOf("Maps", "Camera"))
        val rows = hub.database.appDao.getItems().associateBy { it.packageName }
        // The row for the uninstalled app is dropped and one for Camera is added.
        assertEquals(setOf("org.example.maps", "org.example.camera"), rows.keys)
        // The Maps row keeps its id of 7 and its usage of 5, but its label and normalized label
        // are replaced.
        assertEquals(listOf(7, 5, "Maps", "maps"), rows.getValue("org.example.maps").run { listOf(id, usage, label, normalizedLabel) })
        // Camera's stored icon is more than a single byte.
        assertTrue(rows.getValue("org.example.camera").icon.size > 1)

        row(home, "Camera").performClick()
        // A click from the list raises Camera's usage from 0 to 1.
        assertTrue(TestHub.idleUntil { hub.database.appDao.find(rows.getValue("org.example.camera").id)!!.usage == 1 })
        command(home, "/dumpusage")
        assertTrue(TestHub.idleUntil { hub.dialogManager.getCurrentDialog() != null })
        assertTrue((hub.dialogManager.getCurrentDialog() as DialogConfig).message.toString()
            .startsWith("Number of ... used apps: \noften: 0 \noccasionally: 2\nrarely: 0"))
    }

    @Test
    fun theAppOptionsAddAnAppToTheFavouritesRowAndRemoveIt() {
        val home = LauncherStart.startHome(listOf("Maps", "Camera"))
        // Reads the content descriptions of the favourites strip's children, taken from the first
        // laid-out row that has the strip.
        fun starred() = (0 until list(home).childCount).firstNotNullOf { list(home).getChildAt(it).findViewById<android.view.ViewGroup>(R.id.favorites_strip) }
            .let { strip -> (0 until strip.childCount).map { strip.getChildAt(it).contentDescription.toString() } }
        // The same long press on Maps happens twice, so the second pass must undo the first.
        for ((button, after) in listOf("Add to favourites" to listOf("Maps"), "Remove from favourites" to emptyList())) {
            row(home, "Maps").performLongClick()
            // The negative button's label is compared: it first offers adding and then removing.
            assertEquals(button, dralalio.launcher.widget.tapDialogButton(home, R.id.confirm_negative_button))
            assertTrue(TestHub.idleUntil { starred() == after })
        }
    }

    @Test
    fun aHiddenAppLeavesTheListAndTheOtherStays() {
        val home = LauncherStart.startHome(listOf("Maps", "Camera"))
        row(home, "Maps").performLongClick()
        idle()
        // The content button of the options dialog hides the app.
        home.findViewById<View>(R.id.confirm_content_button).performClick()
        assertTrue(TestHub.idleUntil { "Maps" !in appRows(home) })
        assertEquals(listOf("Camera"), appRows(home))
    }

    @Test
    fun aFastSwipeUpFromTheListsBottomOpensTheSearchOnlyWithTheSetting() {
        // No apps are installed; the gesture acts on the empty list's own height.
        val list = list(home().get())
        for (enabled in listOf(false, true)) {
            hub.prefs.edit().putBoolean("dralalio.launcher.key.HOME_SEARCH", enabled).commit()
            val now = SystemClock.uptimeMillis()
            val bottom = list.height - 5f
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50f, bottom, 0))
            (1..5).forEach { list.dispatchTouchEvent(MotionEvent.obtain(now, now + it * 5L, MotionEvent.ACTION_MOVE, 50f, bottom - it * 60f, 0)) }
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 50f, bottom - 300f, 0))
            idle()
            // The same gesture opens the search only while the HOME_SEARCH preference is true.
            assertEquals(if (enabled) ScreenType.SEARCH else ScreenType.HOME, hub.navigator.currentType())
        }
    }

    @Test
    fun whileAnotherAppIsTheDefaultHomeAPromptOpensTheHomeSettingsUntilItIsSuppressed() {
        // The home settings are checked on the application's started activities, not the
        // activity's.
        val app = RuntimeEnvironment.getApplication()
        val controller = home()
        val home = controller.get()
        makeAnotherAppTheDefaultHome()
        // A full stop and resume makes the activity check again which app is the default home.
        controller.pause().stop().restart().start().resume()
        val adapter = list(home).adapter as HomeListAdapter
        assertTrue(TestHub.idleUntil { adapter.items.any { it is PromptItem } })
        idle()
        list(home).findViewHolderForAdapterPosition(adapter.items.indexOfFirst { it is PromptItem })!!
            .itemView.findViewById<View>(R.id.notice_button).performClick()
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // Once the prompt is suppressed through the command, it leaves the list.
        command(home, "/suppressSetLauncherPrompt")
        assertTrue(TestHub.idleUntil { adapter.items.none { it is PromptItem } })
    }

    @Test
    fun theToolbarCommandReloadsTheListAndRedrawsTheToolbar() {
        val home = LauncherStart.startHome(listOf("Maps"))
        val context = RuntimeEnvironment.getApplication()
        val info = ActivityInfo().apply {
            packageName = "org.example.camera"; name = "org.example.camera.Main"; nonLocalizedLabel = "Camera"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.camera" }
        }
        // Camera is added to LauncherApps only, after the list has loaded.
        shadowOf(context.getSystemService(LauncherApps::class.java)).addActivity(android.os.Process.myUserHandle(),
            ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java, ClassParameter.from(Context::class.java, context),
                ClassParameter.from(LauncherActivityInfoInternal::class.java, LauncherActivityInfoInternal(info, null, android.os.Process.myUserHandle()))))
        val toolbar = home.findViewById<View>(R.id.toolbar_box)
        // The toolbar is shrunk to 1 px so that a redraw visibly resets its height.
        toolbar.layoutParams = toolbar.layoutParams.apply { height = 1 }
        command(home, "/ibims1toolbar")
        // The command reloads the list, which now includes Camera.
        assertTrue(TestHub.idleUntil { appRows(home) == listOf("Camera", "Maps") })
        assertEquals(hub.dimensions().toolbarHeight(), toolbar.layoutParams.height)
    }

    @Test
    fun theListHasItsLayoutManagerAndAnimatorAndANewSystemStateRedrawsTheStoredIcons() {
        // The stored system state starts as "old".
        hub.prefs.edit().putString("dralalio.launcher.key.SYSTEM_STATE", "old").commit()
        val dao = hub.database.appDao
        val home = LauncherStart.startHome(listOf("Maps"))
        assertTrue(list(home).layoutManager is HomeListLayoutManager)
        assertTrue(list(home).itemAnimator is SlideFadeItemAnimator)
        val maps = dao.getItems().single()
        // Starting the home screen replaced the stored system state.
        assertNotEquals("old", hub.prefs.getString("dralalio.launcher.key.SYSTEM_STATE", null))
        // First pass: the state just stored, so no redraw; second pass: "older", which differs, so
        // icons are redrawn.
        for (state in listOf(hub.prefs.getString("dralalio.launcher.key.SYSTEM_STATE", null), "older")) {
            // Before each start, the stored icon is cut to a single byte so that any redraw shows
            // as a longer icon.
            dao.update(maps.apply { icon = byteArrayOf(0) })
            hub.prefs.edit().putString("dralalio.launcher.key.SYSTEM_STATE", state).commit()
            // A new HomeActivity on the same hub and database.
            home().get()
            TestHub.settle()
            assertEquals(state == "older", dao.find(maps.id)!!.icon.size > 1)
        }
    }
}
