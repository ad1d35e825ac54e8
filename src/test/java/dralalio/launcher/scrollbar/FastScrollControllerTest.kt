/*
 * Starts the home screen with 26 apps labelled "A App" to "Z App" and drives its ScrollbarView
 * with synthetic touches. A touch must scroll the list to the touched section, a double tap must
 * reach the top only while SCROLL_ON_TAP is set, a presenter must pass on "not scrolling" even
 * when the drag ends with index -1, and HIDE_SCROLLBAR_IN_HOME must hide the bar. Every event time
 * is an offset from start, so the test alone decides how far apart taps are.
 */
package dralalio.launcher.scrollbar

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.purchase.TestHub
import dralalio.launcher.ui.AppItem
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeListAdapter
import dralalio.launcher.ui.LauncherStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The home screen's fast-scroll bar: dragging to a section, the double tap, hiding it on home. */
@RunWith(RobolectricTestRunner::class)
class FastScrollControllerTest {
    /**
     * Shared downTime of every synthetic event; each eventTime is start plus an offset, and the
     * double-tap test relies on taps 100 ms apart counting as one double tap.
     */
    private val start = SystemClock.uptimeMillis()

    @After
    fun tearDown() = TestHub.shutdown()

    /**
     * Advances the main looper's clock by 2 s, running delayed callbacks and scroll animations
     * that a plain idle() would leave pending.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun startHome(): HomeActivity {
        TestHub.create()
        // One app per letter, so each of the 26 labels starts a section of its own.
        return LauncherStart.startHome(('A'..'Z').map { "$it App" })
    }

    private fun HomeActivity.bar() = findViewById<ScrollbarView>(R.id.scroll_view)
    private fun HomeActivity.list() = findViewById<RecyclerView>(R.id.recycler_view)

    /** A touch on the bar's track, [ms] after the test began. */
    private fun HomeActivity.touch(action: Int, ms: Long, y: Float = bar().height / 2f) {
        // x sits one pixel inside the bar's right edge; y defaults to the middle of the bar's
        // height.
        bar().dispatchTouchEvent(MotionEvent.obtain(start, start + ms, action, bar().width - 1f, y, 0))
    }

    @Test
    fun aTouchOnTheBarScrollsTheListToTheTouchedSection() {
        val home = startHome()
        home.touch(MotionEvent.ACTION_DOWN, 0)
        idle()
        // The first visible row must be the app a section's index points at (the row after its
        // header), and that section's key must be the first letter of the row's label; lifting the
        // finger must not move the list.
        val first = (home.list().layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val section = home.launcherContext.scrollbarPresenter.itemsLiveData.value!!.single { it.index == first }
        val row = (home.list().adapter as HomeListAdapter).items[first] as AppItem
        assertTrue(section.key is CharKey)
        assertEquals(section.key.label(), row.entry.label.substring(0, 1))
        home.touch(MotionEvent.ACTION_UP, 20)
        idle()
        assertEquals(first, (home.list().layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun aDragThatEndsBeforeAnyListIsShownStillEndsScrolling() {
        val home = startHome()
        val hub = home.launcherContext
        val told = ArrayList<Boolean>()
        // A presenter wired to a recording app.widget.ScrollbarView: after true,
        // onScrollingChanged with false and index -1 must still forward false.
        val presenter = ScrollbarPresenter(hub, hub.scrollbarController, object : app.widget.ScrollbarView {
            override fun setScrolling(scrolling: Boolean) { told += scrolling }
        })
        val bar = home.gestureController.scrollbarController
        presenter.onScrollingChanged(bar, true, 0)
        presenter.onScrollingChanged(bar, false, -1)
        assertEquals(listOf(true, false), told)
    }

    @Test
    fun aDoubleTapOnTheBarTakesTheListToTheTopUnlessSwitchedOff() {
        val home = startHome()
        // Round one at 0 ms turns the setting off; each down scrolls to the touched section, so
        // the list must stay away from the top. Round two at 1000 ms, far from round one's taps,
        // turns it on, and the double tap must bring the list to the top.
        for ((at, onTap) in listOf(0L to false, 1000L to true)) {
            home.launcherContext.prefs.edit().putBoolean("dralalio.launcher.key.SCROLL_ON_TAP", onTap).commit()
            for (tap in listOf(at, at + 100)) {
                home.touch(MotionEvent.ACTION_DOWN, tap)
                home.touch(MotionEvent.ACTION_UP, tap + 20)
            }
            idle()
            assertEquals("scroll on tap $onTap", onTap, !home.list().canScrollVertically(-1))
        }
    }

    @Test
    fun theBarIsHiddenOnTheHomeScreenWhenTheSettingSaysSo() {
        // The setting is written before startHome; the shutdown between the runs is needed, since
        // otherwise the second startHome would get the same hub back.
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        prefs.edit().putBoolean("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", true).commit()
        assertFalse(startHome().launcherContext.scrollbarPresenter.visibleLiveData.value!!)
        TestHub.shutdown()
        prefs.edit().putBoolean("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", false).commit()
        assertTrue(startHome().launcherContext.scrollbarPresenter.visibleLiveData.value!!)
    }
}
