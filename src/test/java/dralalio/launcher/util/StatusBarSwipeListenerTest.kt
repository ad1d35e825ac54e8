/*
 * Feeds synthetic MotionEvents to a StatusBarSwipeListener built on a plain decor view, a
 * RubberBandLayout and a HomeViewModel over a HomeNavigator. Results are read from the decor's
 * fullscreen flag or from the navigator's current screen. Each gesture opens with a move, then
 * onPeekStart names its edge, then further moves and an up follow. Both search tests first switch
 * on the HOME_SEARCH preference.
 */
package dralalio.launcher.util

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.widget.HomeViewModel
import app.widget.ScreenType
import app.widget.SystemBarsController
import dralalio.launcher.R
import dralalio.launcher.ui.HomeNavigator
import dralalio.launcher.ui.RubberBandLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Status-bar gestures: a drag from the top peeks and hides the bar, a fast fling up opens search. */
@RunWith(RobolectricTestRunner::class)
class StatusBarSwipeListenerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val decor = View(app)
    private val navigator = HomeNavigator()
    private val prefs = app.getSharedPreferences("swipe", Context.MODE_PRIVATE)
    private val listener = StatusBarSwipeListener(app, SystemBarsController { decor },
        RubberBandLayout(app), HomeViewModel(navigator), prefs)
    /**
     * Down time shared by every event. The at argument adds milliseconds to it for the event time,
     * and that spacing is what makes the fling tests fast.
     */
    private val start = SystemClock.uptimeMillis()

    private fun touch(action: Int, y: Float, at: Long = 0) =
        listener.onTouch(decor, MotionEvent.obtain(start, start + at, action, 10f, y, 0))

    @Suppress("DEPRECATION")
    private val hidden get() = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0

    @Test
    fun dragDownFromTheTopPeeksTheStatusBarAndBackUpHidesIt() {
        val threshold = app.resources.getDimension(R.dimen.gesture_peek_status_bar_threshold)
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        touch(MotionEvent.ACTION_MOVE, 10f)
        listener.onPeekStart(fromTop = true)
        touch(MotionEvent.ACTION_MOVE, 10f)
        // Moving down by half the threshold keeps the bar hidden. Moving to 11 + threshold, just
        // past it, shows the bar. Moving back up to y 5 hides it again.
        touch(MotionEvent.ACTION_MOVE, 10f + threshold / 2)
        assertEquals(true, hidden)
        touch(MotionEvent.ACTION_MOVE, 11f + threshold)
        assertEquals(false, hidden)
        touch(MotionEvent.ACTION_MOVE, 5f)
        assertEquals(true, hidden)
        touch(MotionEvent.ACTION_UP, 5f)
    }

    @Test
    fun aFastFlingUpFromTheBottomOpensSearchWhenEnabled() {
        prefs.edit().putBoolean("dralalio.launcher.key.HOME_SEARCH", true).commit()
        touch(MotionEvent.ACTION_MOVE, 2000f)
        listener.onPeekStart(fromTop = false)
        (1..5).forEach { touch(MotionEvent.ACTION_MOVE, 2000f - it * 400, it * 5L) }
        touch(MotionEvent.ACTION_UP, 0f, 30)
        assertEquals(ScreenType.SEARCH, navigator.currentType())
    }

    @Test
    fun aFastFlingDownFromTheTopClosesTheSearch() {
        prefs.edit().putBoolean("dralalio.launcher.key.HOME_SEARCH", true).commit()
        navigator.openSearch()
        touch(MotionEvent.ACTION_MOVE, 0f)
        listener.onPeekStart(fromTop = true)
        (1..5).forEach { touch(MotionEvent.ACTION_MOVE, it * 400f, it * 5L) }
        touch(MotionEvent.ACTION_UP, 2000f, 30)
        assertEquals(ScreenType.HOME, navigator.currentType())
    }
}
