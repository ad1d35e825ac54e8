/*
 * Turns vertical touch gestures into status bar peeks, notification-panel expansion and opening or
 * closing search. Move events mark a gesture active, and the peek detector's start callback then
 * begins velocity tracking and records whether the gesture began at the top or bottom. Later moves
 * feed the tracker and, for top gestures, toggle a status bar peek as the finger crosses a
 * trailing anchor. Up or cancel resets the pull, acts on a fast enough fling and returns all state
 * to idle.
 */
package dralalio.launcher.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import app.widget.HomeViewModel
import app.widget.ScreenType
import app.widget.SystemBarAction
import app.widget.SystemBarsController
import dralalio.launcher.R
import dralalio.launcher.ui.PeekDetector
import dralalio.launcher.ui.RubberBandLayout
import kotlin.math.abs

class StatusBarSwipeListener(private val context: Context,
                             private val systemBarsController: SystemBarsController,
                             private val rubberBandLayout: RubberBandLayout,
                             private val homeViewModel: HomeViewModel,
                             private val preferences: SharedPreferences)
    : View.OnTouchListener, PeekDetector.PeekListener {

    enum class SwipeArea {
        TOP,
        MIDDLE,
        BOTTOM,
    }

    /**
     * Thirty times the platform minimum, in pixels per second like the velocity computed on
     * release, so only deliberate flicks count.
     */
    private val minFlingVelocity: Float = ViewConfiguration.get(context).let { it.scaledMinimumFlingVelocity * 30F }
    private val peekThreshold: Float = context.resources.getDimension(R.dimen.gesture_peek_status_bar_threshold)

    private var velocityTracker: VelocityTracker? = null

    private var anchorY: Float = 0F
    private var gestureActive: Boolean = false
    private var consumeTouches: Boolean = false
    private var firstMove = false
    private var peeking = false

    private var swipeArea = SwipeArea.MIDDLE

    override fun onPeekStart(fromTop: Boolean) {
        // Tracking starts only after a move has set gestureActive, and only once per gesture; a
        // second start while a tracker exists is ignored.
        if (velocityTracker == null && gestureActive) {
            velocityTracker = VelocityTracker.obtain()
            firstMove = true
            if (fromTop) peeking = false
            swipeArea = if (fromTop) SwipeArea.TOP else SwipeArea.BOTTOM
        }
    }

    override fun onPeekEnd() {}

    private fun isHomeSearchEnabled(): Boolean = preferences.getBoolean("dralalio.launcher.key.HOME_SEARCH", false)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean = with(event) {
        when (action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                rubberBandLayout.setPullDistance(0F)
                gestureActive = false
                firstMove = false
                velocityTracker?.let { tracker ->
                    tracker.computeCurrentVelocity(1000)
                    val pointerId = getPointerId(actionIndex)
                    val velocity = tracker.getYVelocity(pointerId)
                    // Example: with a platform minimum of 50 px/s the limit is 1500 px/s, so a
                    // 2000 px/s downward flick from the top expands notifications, or closes
                    // search if search is showing and home search is on.
                    if (abs(velocity) > minFlingVelocity) {
                        if (velocity > 0 && swipeArea == SwipeArea.TOP) {
                            if (homeViewModel.currentScreen() == ScreenType.SEARCH && isHomeSearchEnabled()) homeViewModel.closeSearch()
                            else LauncherUtil.expandNotificationPanel(context)
                        } else if (velocity < 0 && swipeArea == SwipeArea.BOTTOM) {
                            if (homeViewModel.currentScreen() == ScreenType.HOME && isHomeSearchEnabled()) homeViewModel.openSearch()
                        }
                    }
                    tracker.clear()
                    tracker.recycle()
                    velocityTracker = null
                }
                // Back to MIDDLE so moves before the next peek start skip the top-area logic.
                swipeArea = SwipeArea.MIDDLE
            }
            MotionEvent.ACTION_MOVE -> if (!consumeTouches) {
                gestureActive = true
                if (swipeArea == SwipeArea.TOP) {
                    // Moving down past the anchor peeks the status bar, moving back up past it hides it again
                    if (firstMove) {
                        // The first move puts the anchor one threshold below the finger, so the
                        // finger must travel that far down before a peek.
                        anchorY = y + peekThreshold
                        firstMove = false
                    } else if (peeking) {
                        if (y < anchorY) {
                            systemBarsController.actions().dispatch(SystemBarAction.HIDE_STATUS_BAR)
                            anchorY = y + peekThreshold
                            peeking = false
                        }
                    } else {
                        if (y > anchorY) {
                            // Over search no peek is shown, but the state still flips, so moving
                            // back up still dispatches a hide.
                            if (homeViewModel.currentScreen() != ScreenType.SEARCH)
                                systemBarsController.actions().dispatch(SystemBarAction.PEEK_STATUS_BAR)
                            anchorY = y - peekThreshold
                            peeking = true
                        }
                    }
                }
                velocityTracker?.addMovement(this)
            }
        }
        consumeTouches
    }
}
