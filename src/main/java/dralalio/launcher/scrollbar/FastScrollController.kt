/*
 * Draws a fast-scroll bar of section labels (characters or icons) at one side of the view and
 * turns touches on it into section selection, a moving handle and a bulge of labels pushed away
 * from the finger. Touch handling sets dragging, touchY and handleOffset. updateScrollOffset and
 * applyScrollOffset then recompute trackRect and the row geometry that draw reads. The fade
 * animator drives handleAnimFraction, which slides labels in and out; the press animator drives
 * pressFraction, which blends the track between its resting and dragged positions. Section changes
 * reach the presenter at most once per 64 ms through a delayed runnable. Geometry exists only
 * after setSections, onSizeChanged or onDensityChanged has run with a non-empty list.
 */
package dralalio.launcher.scrollbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.widget.DensityHelper
import app.ScrollLock

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.ViewUtils

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Density changes arrive through DensityHelper.Listener; they reset topOffset and redo the section
 * layout.
 */
class FastScrollController(private val launcherContext: LauncherContext, private val scrollbarView: ScrollbarView, private val handle: ScrollbarHandle, private val recyclerView: RecyclerView, private val scrollLock: ScrollLock) : DensityHelper.Listener {
    /**
     * Equals handleOffset / viewWidth and sets how wide the bulge in bounceOffset spreads; 0 turns
     * the bulge off.
     */
    private var bounceFactor: Float = 0f
    /**
     * Distance the handle and the labels under the finger are pushed away from the track centre.
     */
    private var handleOffset: Float = 0f
    /**
     * Cycles IDLE → SCROLLED → BLOCKED_SCROLL while the selected section changes during a drag,
     * and returns to IDLE through stateRunnable or stopDragging.
     */
    private var scrollState: ScrollState = ScrollState.IDLE
    private var currentSection: SectionedItemList.SectionEntry? = null
    /**
     * -1 means no section is selected; the value is passed on to the presenter when scrolling
     * starts.
     */
    private var selectedIndex: Int = -1
    private val resources: Resources = launcherContext.activity.resources
    private val presenter: ScrollbarPresenter = launcherContext.scrollbarPresenter

    // Scrollbar layout parameters
    private val scrollbarWidth: Float = resources.getDimension(R.dimen.scrollbar_width)
    private val halfWidth: Float = scrollbarWidth / 2f

    private val horizontalMargin: Float = resources.getDimension(R.dimen.tile_horizontalMargin)
    private val horizontalMarginEnd: Float = resources.getDimension(R.dimen.tile_horizontalMargin_end_combined)
    private val pressedOffset: Float = resources.getDimension(R.dimen.scrollbar_pressed_offset)
    /**
     * A third of the double-tap slop, used as the largest distance between two downs that still
     * counts as a double tap.
     */
    private val touchSlop: Float = ViewConfiguration.get(scrollbarView.context).scaledDoubleTapSlop * 0.33f
    private val handleDiameter: Float = resources.getDimension(R.dimen.scrollbar_handle_diameter)

    private val handleMargin: Float = resources.getDimension(R.dimen.scrollbar_handle_margin)
    private val handleRadius: Float = handleDiameter / 2f

    private val textSize: Float = resources.getDimensionPixelSize(R.dimen.primary_text_size).toFloat()

    // Animators
    private val fadeAnimator: ValueAnimator

    private val pressAnimator: ValueAnimator

    /**
     * Posted 64 ms after each presenter notification; see init for its transitions.
     */
    private val stateRunnable: Runnable

    // Values for drawing
    private var viewWidth: Float = 0f

    private var touchDownX: Float = 0f
    private var touchDownY: Float = 0f

    private var lastTouchX: Float = 0f
    private var touchY: Float = 0f
    /**
     * Downs below touchBottomLimit and outside the band [touchLeftLimit, touchRightLimit] are
     * consumed without starting a drag.
     */
    private var touchLeftLimit: Float = 0f
    private var touchRightLimit: Float = 0f
    private var touchBottomLimit: Float = 0f
    private var pressedOnHandle: Boolean = false
    /**
     * Runs 0..1 with the press animator and weights the dragged track position against
     * targetScrollY.
     */
    private var pressFraction: Float = 0f
    private var pressAnimating: Boolean = false
    /**
     * Total height the sections occupy on the track, as given by the density helper.
     */
    private var sectionSpan: Float = 0f
    private var minScrollOffset: Float = 0f
    private var contentHeight: Float = 0f
    /**
     * Resting top of the track; scrollOffset returns to it when a drag ends.
     */
    private var targetScrollY: Float = 0f
    /**
     * Current top of the track; only differs from targetScrollY while dragging or while the press
     * animation runs back.
     */
    private var scrollOffset: Float = 0f
    private var sections = emptyList<SectionedItemList.SectionEntry>()
    private var sectionHeight: Float = 0f
    /**
     * Fade progress: 0 puts labels just past the track edge, 1 centres them in the track.
     */
    private var handleAnimFraction: Float = 0f
    private val textPaint: Paint
    private var labelBaselineOffset: Float = 0f
    private var labelLeft: Float = 0f
    private var trackLeft: Float = 0f
    private var trackRect = RectF()
    private val iconSize: Float
    private var iconLeft: Float = 0f
    private var iconDrawable: Drawable? = null
    private var lastSectionKind: SectionKey? = null
    private var currentLabel: String? = null
    private var textX: Float = 0f
    private var textY: Float = 0f
    private var sectionCount: Int = 0
    private var dragging: Boolean = false

    private var lastTouchTime: Long = 0
    private var visibleRequested: Boolean = false
    /**
     * Null before the first fade decision; it is treated as hidden.
     */
    private var lastVisibleState: Boolean? = null
    /**
     * Taken from the density helper's top padding and used as the item offset when the list is
     * scrolled to a position.
     */
    private var topOffset: Int = 0

    /**
     * Tied to the looper of the constructing thread; runs stateRunnable and the deferred relock in
     * stopDragging.
     */
    private val handler = Handler(Looper.myLooper())

    /**
     * View-facing callbacks.
     */

    fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Width feeds the right-edge test, the touch limits and the track rectangle, so the layout
        // is redone.
        viewWidth = w.toFloat()
        updateSectionLayout()
    }

    fun draw(canvas: Canvas) {
        // Nothing is drawn unless a drag, a visibility request or an animation keeps the bar on
        // screen.
        if (!dragging && !visibleRequested && !pressAnimating && !fadeAnimator.isRunning)
            return

        sectionCount = sections.size
        if (sectionCount == 0) return
        for (index in 0 until sectionCount) {
            // Bottom edge of this row as a fraction of the track; with 4 sections, index 1 gives
            // 0.5.
            sectionFraction = 1f * (index + 1) / sectionCount
            val kind = sections[index].key
            lastSectionKind = kind
            when (kind) {
                is CharKey -> {
                    val label = kind.asString()
                    currentLabel = label
                    val labelWidth = textPaint.measureText(label)
                    // With handleAnimFraction 0 the label sits at trackLeft + scrollbarWidth, just
                    // past the track; at 1 it is centred. The bounce argument is 0 for the row
                    // under the finger: with touchY at the middle of row i, (touchY - top +
                    // sectionHeight/2) / height = (i+1)/count, so that row moves the full
                    // handleOffset.
                    textX = trackLeft + (scrollbarWidth + ((scrollbarWidth - labelWidth) / 2.0f - scrollbarWidth) * handleAnimFraction) - bounceOffset(sectionFraction - (touchY - trackRect.top + sectionHeight / 2) / trackRect.height()) * handleOffset
                    // Row top plus the centring offset minus the (negative) ascent gives the text
                    // baseline.
                    textY = trackRect.top + sectionHeight * index + labelBaselineOffset - textPaint.ascent()
                    canvas.drawText(label, textX, textY, textPaint)
                }
                is IconScrollItem -> {
                    val drawable = kind.loadIcon(scrollbarView.context, scrollbarView.isWallpaperDark)
                    iconDrawable = drawable
                    // Same slide and bulge as text, but the resting position is iconLeft, which
                    // centres the icon horizontally.
                    textX = trackLeft + (scrollbarWidth + (iconLeft - scrollbarWidth) * handleAnimFraction) - bounceOffset(sectionFraction - (touchY - trackRect.top + sectionHeight / 2) / trackRect.height()) * handleOffset
                    // labelLeft holds (sectionHeight - iconSize) / 2, which centres the icon
                    // vertically in its row.
                    textY = trackRect.top + sectionHeight * index + labelLeft
                    drawable.setBounds(textX.toInt(), textY.toInt(), (textX + iconSize).toInt(), (textY + iconSize).toInt())
                    drawable.draw(canvas)
                }
                else -> throw SwitchCaseException(kind.kind())
            }
        }
    }

    fun setVisibleRequested(visible: Boolean) {
        // Repeating the current value returns early, so a running fade is not reversed again.
        if (visibleRequested == visible) return
        visibleRequested = visible
        updateFadeAnimation()
        scrollbarView.invalidate()
    }

    fun isOnLeftEdge(x: Float): Boolean = x <= horizontalMargin

    fun isOnRightEdge(x: Float): Boolean = x >= viewWidth - horizontalMarginEnd

    /**
     * An empty list makes updateFadeAnimation hide the bar and makes touches return false.
     */
    fun setSections(list: List<SectionedItemList.SectionEntry>) {
        sections = list
        updateSectionLayout()
        updateFadeAnimation()
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (sections.isEmpty()) {
                    return false
                }

                if (event.action == MotionEvent.ACTION_DOWN) {
                    // A second tap close in time and place to the previous one counts as a double tap.
                    val lastTapInterval = event.eventTime - lastTouchTime
                    // A down within 300 ms and touchSlop of the previous down, with scroll-on-tap
                    // enabled, is passed on as a tap and starts no drag; lastTouchTime is not
                    // updated in this case.
                    if (lastTapInterval <= 300
                            && abs(event.x - touchDownX) <= touchSlop
                            && abs(event.y - touchDownY) <= touchSlop
                            && launcherContext.settings.isScrollOnTapEnabled) {
                        launcherContext.homeEvents.onTap()
                        return true
                    }

                    lastTouchTime = event.eventTime
                    touchDownX = event.x
                    touchDownY = event.y

                    if (event.y > touchBottomLimit) {
                        if (event.x < touchLeftLimit || event.x > touchRightLimit) {
                            return true
                        }
                    }

                    // The handle counts as pressed when the down lands on the margin at the handle
                    // side: the left margin, or the right one in RTL.
                    pressedOnHandle = if (ViewUtils.isRtl) isOnRightEdge(event.x) else isOnLeftEdge(event.x)

                    dragging = true

                    updateFadeAnimation()

                    // The lock is opened for the drag and closed again by the block posted in
                    // stopDragging.
                    scrollLock.setLocked(false)
                    presenter.onScrollingChanged(this, true, selectedIndex)

                    touchY = event.y
                    // If the press animator is still running, for example reversing from an
                    // earlier release, it is turned around instead of restarted.
                    if (!pressAnimator.isRunning) {
                        pressAnimator.start()
                    } else {
                        pressAnimator.reverse()
                    }
                }

                // ACTION_MOVE also reaches here; without an active drag only the handle is moved
                // and false is returned.
                lastTouchX = event.x
                touchY = event.y

                if (dragging) {
                    updateHandleOffset()
                    updateScrollOffset(true)

                    // On the first move, selectedIndex is -1, so the section under the finger is
                    // always selected.
                    val index = sectionIndexAt(event.y)
                    if (selectedIndex != index) {
                        selectedIndex = index
                        setCurrentSection(sections[index])

                        // The first change notifies the presenter and schedules stateRunnable;
                        // changes before it fires only mark BLOCKED_SCROLL, so the runnable
                        // reports the latest section instead of each one.
                        if (scrollState == ScrollState.IDLE) {
                            scrollState = ScrollState.SCROLLED
                            updateScrollState()
                        } else if (scrollState == ScrollState.SCROLLED) {
                            scrollState = ScrollState.BLOCKED_SCROLL
                        }
                    }

                    positionHandle()
                    return true
                }

                positionHandle()
            }
            // Release or cancel ends the drag with animation and returns false.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> stopDragging(true)
            else -> {
            }
        }
        return false
    }

    /**
     * Layout managers other than LinearLayoutManager are ignored.
     */
    fun scrollToSection(section: SectionedItemList.SectionEntry) {
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        lm.scrollToPositionWithOffset(section.index, topOffset)
    }

    fun scrollToPosition(position: Int) {
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        lm.scrollToPositionWithOffset(position, topOffset)
    }

    fun invalidateRecycler() {
        recyclerView.invalidateItemDecorations()
    }

    /**
     * Smooth-scrolls the list back to its first item.
     */
    fun refocusRecycler() {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager != null) layoutManager.smoothScrollToPosition(recyclerView, null, 0)
    }

    /**
     * Logic callbacks.
     */

    private fun updateFadeAnimation() =
            // Determine which direction the animator should go
            ((dragging || visibleRequested) && !sections.isEmpty()).let { goVisible ->
                // The bar starts hidden, so a first hide does not reverse the unstarted animator.
                if ((lastVisibleState ?: false) != goVisible) {
                    lastVisibleState = goVisible
                    // When showing, a running animator is reversed, otherwise started
                    if (goVisible) {
                        if (fadeAnimator.isRunning) {
                            fadeAnimator.reverse()
                        } else {
                            fadeAnimator.start()
                        }
                    } else {
                        // Hiding reverses the fade animator from its current fraction toward 0.
                        fadeAnimator.reverse()
                    }
                }
            }

    /**
     * Maps y to a row and clamps it to the first or last row outside the track. With a 260 px
     * track and 26 sections, rows are 10 px, so y = top + 35 gives 3. Returns -1 for an empty
     * list.
     */
    private fun sectionIndexAt(y: Float): Int {
        var index = -1
        if (sections.isEmpty()) {
            return index
        }

        //Snap the position to bounds.
        index = if (y < trackRect.top) {
            0
        } else if (y >= trackRect.top + trackRect.height()) {
            sections.size - 1
        } else {
            ((y - trackRect.top) / (trackRect.height() / sections.size)).toInt()
        }
        return index
    }

    private var sectionFraction: Float = 0.0f

    /**
     * Bell-shaped weight 2^(-4·f²/bounceFactor): 1 at f = 0. With bounceFactor 0.5 and f = 0.25 it
     * gives 2^-0.5 ≈ 0.71. The sign flips in RTL, and the weight is scaled by pressFraction while
     * the press animation runs.
     */
    private fun bounceOffset(f: Float): Float {
        if (bounceFactor == 0f || !pressAnimating && !dragging) return 0f
        var result = 2.0.pow((-4f * f * f).toDouble() * (1.0f / bounceFactor).toDouble()).toFloat()

        result = if (ViewUtils.isRtl) -result else result

        return if (pressAnimating) result * pressFraction else result
    }

    /**
     * The handle gets only the section key, or null to clear it.
     */
    private fun setCurrentSection(section: SectionedItemList.SectionEntry?) {
        currentSection = section
        handle.setCurrentSection(section?.key)
    }

    /**
     * The handle sits left of the track centre by handleOffset, its margin and its diameter, or
     * right of it in RTL, and is centred vertically on the finger.
     */
    private fun positionHandle() {
        handle.x = if (ViewUtils.isRtl)
            trackLeft + trackRect.width() / 2f + handleOffset + handleMargin
        else
            trackLeft + trackRect.width() / 2f - handleOffset - handleMargin - handleDiameter
        handle.y = touchY - handleRadius
        handle.invalidate()
    }

    /**
     * On the handle the offset is pressedOffset. Elsewhere it is pressedOffset plus the finger's
     * distance from the far edge, capped by the room left beside the track and floored at 0. With
     * viewWidth 1000, lastTouchX 900 and pressedOffset 20 in LTR, the offset is 120 and
     * bounceFactor 0.12.
     */
    private fun updateHandleOffset() {
        val hiOffset = if (pressedOnHandle)
            pressedOffset
        else
            viewWidth - halfWidth - handleMargin - handleDiameter - handleMargin

        val loOffset = if (pressedOnHandle)
            pressedOffset
        else
            pressedOffset + if (ViewUtils.isRtl) lastTouchX else viewWidth - lastTouchX
        val newOffset = max(min(loOffset, hiOffset), 0f)

        handleOffset = newOffset
        bounceFactor = newOffset / viewWidth
    }

    private fun applyScrollOffset(invalidate: Boolean) {
        if (!sections.isEmpty()) {
            // Track spans scrollbarWidth at the right edge (left in RTL) from scrollOffset down by
            // sectionSpan.
            trackRect = RectF(if (ViewUtils.isRtl) 0f else viewWidth - scrollbarWidth, scrollOffset, if (ViewUtils.isRtl) scrollbarWidth else viewWidth, scrollOffset + sectionSpan)

            // With a 520 px span and 26 sections each row is 20 px; the following values centre
            // text and icons in such a row.
            sectionHeight = trackRect.height() / sections.size
            labelBaselineOffset = (sectionHeight - (textPaint.descent() - textPaint.ascent())) / 2
            labelLeft = (sectionHeight - iconSize) / 2.0f
            iconLeft = (scrollbarWidth - iconSize) / 2.0f
            trackLeft = trackRect.left
        }

        if (invalidate) {
            scrollbarView.invalidate()
        }
    }

    private fun updateSectionLayout() {
        if (!sections.isEmpty()) {
            val densityHelper = launcherContext.densityHelper
            minScrollOffset = densityHelper.minScroll().toFloat()
            contentHeight = densityHelper.contentHeight().toFloat()
            touchBottomLimit = densityHelper.bottomBound() - densityHelper.bottomInset().toFloat()
            // 36 density units in from each side; the right limit mirrors the left.
            touchLeftLimit = 36f * densityHelper.unit()
            touchRightLimit = viewWidth - touchLeftLimit
            sectionSpan = densityHelper.sectionSpanFor(sections.size)
            // Resting track top, clamped by the density helper from the minimum scroll, content
            // height and span.
            targetScrollY = densityHelper.clampedScroll(minScrollOffset.toInt(), contentHeight.toInt(), sectionSpan.toInt()).toFloat()

            // Don't change bar position if the user is dragging
            // Call applyScrollOffset() to ensure the scrollbar updates even though scrollOffset didn't
            if (!dragging) {
                scrollOffset = targetScrollY
            }
            applyScrollOffset(true)
        } else {
            scrollbarView.invalidate()
        }
    }

    /**
     * A finger above the track pulls its top toward max(touchY, minScrollOffset), and one below
     * pulls its bottom toward min(touchY, contentHeight), both weighted by pressFraction. For
     * example, target 400, touchY 300 and pressFraction 0.5 give 350. A finger inside the track
     * leaves it still. Without a drag, each reversing press frame moves the track back toward
     * targetScrollY.
     */
    private fun updateScrollOffset(animate: Boolean) {
        if (dragging) {
            if (touchY < scrollOffset) {
                val yInRange = max(touchY, minScrollOffset)
                scrollOffset = targetScrollY * (1.0f - pressFraction) + yInRange * pressFraction
                applyScrollOffset(animate)
            } else if (touchY > scrollOffset + sectionSpan) {
                val yInRange = min(touchY, contentHeight) - sectionSpan
                scrollOffset = targetScrollY * (1.0f - pressFraction) + yInRange * pressFraction
                applyScrollOffset(animate)
            }
        } else {
            scrollOffset = targetScrollY * (1.0f - pressFraction) + scrollOffset * pressFraction
            applyScrollOffset(animate)
        }
    }

    private fun updateScrollState() {
        val entry = currentSection
        if (entry == null) {
            scrollState = ScrollState.IDLE
            return
        }

        // The presenter is told only during a drag; the runnable is scheduled either way.
        if (dragging) {
            presenter.onSectionSelected(this, entry)
        }
        handler.postDelayed(stateRunnable, 64L)
    }

    override fun onDensityChanged(densityHelper: DensityHelper) {
        topOffset = densityHelper.topPadding
        updateSectionLayout()
    }

    fun setBarLengths(handleLength: Int, totalLength: Int) {
        handle.setBarLengths(handleLength, totalLength)
    }

    /** Stops the list's running scroll, so a drag on the bar starts from a still list. */
    fun stopAnimation() {
        recyclerView.stopScroll()
    }

    fun setBottomGradient(colors: IntArray, stops: FloatArray) {
        scrollbarView.setBottomGradient(colors, stops)
    }

    fun showTopBar() {
        setEnabled(true)
        setVisibleRequested(true)
    }

    /**
     * Disabling ends any drag at once, without animation.
     */
    fun setEnabled(enabled: Boolean) {
        if (!enabled) stopDragging(false)
        scrollbarView.scrollbarEnabled = enabled
        scrollbarView.invalidate()
    }

    fun hide() {
        stopDragging(true)
        setVisibleRequested(false)
    }

    /**
     * Does nothing unless a drag is active.
     */
    fun stopDragging(animate: Boolean) {
        if (!dragging) {
            return
        }
        scrollState = ScrollState.IDLE
        if (animate) {
            // Return the scroller to its normal state.
            pressAnimator.reverse()
        } else {
            // Just clean it all up.
            handleOffset = 0f
            bounceFactor = 0f
            scrollOffset = targetScrollY
            applyScrollOffset(true)
        }

        selectedIndex = -1
        setCurrentSection(null)
        dragging = false
        updateFadeAnimation()
        // Deferred so a new down arriving before it runs keeps the lock open; selectedIndex is
        // already -1 here.
        handler.post {
            // Only if the user didn't start dragging again in the meantime.
            if (!dragging) {
                scrollLock.setLocked(true)
                presenter.onScrollingChanged(this, false, selectedIndex)
            }
        }
    }

    init {
        val fade = ValueAnimator.ofFloat(0f, 1f)
        // Both animators take their duration from the same press-time resource.
        fade.duration = resources.getInteger(R.integer.scrollbar_animation_time_press).toLong()
        fade.addUpdateListener {
            handleAnimFraction = fade.animatedFraction
            scrollbarView.invalidate()
        }
        fadeAnimator = fade

        val press = ValueAnimator.ofFloat(0f, 1f)
        press.duration = resources.getInteger(R.integer.scrollbar_animation_time_press).toLong()
        press.addUpdateListener {
            pressFraction = press.animatedFraction
            // Each press frame recomputes the track position; the invalidate that follows redraws
            // it.
            updateScrollOffset(false)
            scrollbarView.invalidate()
        }
        press.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Draw and bounceOffset check this flag, so an ended press stops scaling the
                // bulge.
                pressAnimating = false
                scrollbarView.invalidate()
            }

            override fun onAnimationStart(animation: Animator) {
                pressAnimating = true
            }
        })
        pressAnimator = press

        // A blocked scroll state falls back to scrolled and is checked again; any other state becomes idle.
        stateRunnable = Runnable {
            // A blocked state reports the latest section and waits another 64 ms.
            if (scrollState == ScrollState.BLOCKED_SCROLL) {
                scrollState = ScrollState.SCROLLED
                updateScrollState()
            } else {
                scrollState = ScrollState.IDLE
            }
        }

        val paint = Paint()
        paint.color = scrollbarView.textColorOnWallpaper
        paint.isAntiAlias = true
        paint.textSize = textSize
        // textPaint is a copy of the base paint, which then gets the font and the optional shadow.
        textPaint = Paint(paint)
        textPaint.typeface = launcherContext.themeManager.fontManager.getTypeface(true, false)
        // Icons are sized to 4/3 of the width of "M" in the label font.
        iconSize = textPaint.measureText("M") * 1.3333334f
        val shadowColor = scrollbarView.textShadowColorOnWallpaper
        // A fully transparent shadow colour adds no shadow layer.
        if (Color.alpha(shadowColor) > 0) {
            textPaint.setShadowLayer(resources.getInteger(R.integer.shadow_radius).toFloat(), 0f,
                    resources.getInteger(R.integer.shadow_dy).toFloat(), shadowColor)
        }
    }
}
