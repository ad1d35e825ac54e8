package app.widget

import android.content.Context
import android.content.SharedPreferences
import android.view.WindowInsets
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Screen metrics of the home screen: system bar insets, the root height and the geometry of the
 * fast-scroll bar derived from them. Listeners hear about every change.
 */
class DensityHelper(context: Context, private val preferences: SharedPreferences) {

    interface Listener {
        fun onDensityChanged(densityHelper: DensityHelper)

        fun touchDownX(helper: DensityHelper) {}
    }

    val density: Float = context.resources.displayMetrics.density

    private val listeners = mutableListOf<Listener>()

    var statusBarHeight: Int = 0
        private set
    var navBarHeight: Int = 0
        private set
    private var rootHeight: Int = context.resources.displayMetrics.heightPixels
    private val rootWidth: Int = context.resources.displayMetrics.widthPixels

    /** Position of the widget being resized (set by the resize command); listeners hear it on [refresh]. */
    var position: Int = 0

    fun refresh() = notifyListeners()

    /** The size one widget is laid out at: the full width and the provider's minimum height. */
    fun getWidgetCellSize(info: android.appwidget.AppWidgetProviderInfo): android.graphics.Point =
        android.graphics.Point(rootWidth, info.minHeight)

    /** One gap unit (1dp) in pixels. */
    val topGap: Int get() = max(1, density.roundToInt())

    /** Upper bound of the bottom drag distance. */
    val maxHeight: Int get() = dp(120)

    /** Upper bound of the top scrim's height. */
    val bottomMax: Int get() = dp(96)

    /** Padding above the first list item: below the status bar. */
    val topPadding: Int get() = statusBarHeight

    fun attach(listener: Listener, notifyNow: Boolean) {
        if (!listeners.contains(listener)) listeners += listener
        if (notifyNow) listener.onDensityChanged(this)
    }

    fun addListener(listener: Listener, notifyNow: Boolean) = attach(listener, notifyNow)

    fun removeListener(listener: Listener) {
        listeners -= listener
    }

    /** Records the system bar insets; answers whether they changed. */
    @Suppress("DEPRECATION")
    fun onInsets(insets: WindowInsets): Boolean {
        horizontalInset = insets.systemWindowInsetLeft + insets.systemWindowInsetRight
        val top = insets.systemWindowInsetTop
        val bottom = insets.systemWindowInsetBottom
        if (top == statusBarHeight && bottom == navBarHeight) return false
        statusBarHeight = top
        navBarHeight = bottom
        notifyListeners()
        return true
    }

    fun setHeight(height: Int) {
        if (height <= 0 || height == rootHeight) return
        rootHeight = height
        notifyListeners()
    }

    fun unit(): Float = density

    /** Left plus right system insets, which hosted widgets leave free. */
    var horizontalInset: Int = 0
        private set

    /** Stored widget heights count in dp, so one cell is one dp. */
    val cellDp: Int = 1

    fun pxToDp(px: Int): Int = (px / density).toInt()

    /** Highest position of the fast-scroll track: below the status bar and a gap. */
    fun minScroll(): Int = statusBarHeight + dp(8)

    /** Lowest position of the fast-scroll track: above the navigation bar. */
    fun contentHeight(): Int = rootHeight - navBarHeight

    /** Bottom edge of the screen. */
    fun bottomBound(): Int = rootHeight

    fun bottomInset(): Int = navBarHeight

    /** Length of the track for [count] sections, at most the room between the bars. */
    fun sectionSpanFor(count: Int): Float =
        min(count * dp(SECTION_DP).toFloat(), (contentHeight() - minScroll()).toFloat().coerceAtLeast(0f))

    /** Resting position of a track of length [span]: centred between [min] and [content]. */
    fun clampedScroll(min: Int, content: Int, span: Int): Int = max(min, min + (content - min - span) / 2)

    fun toolbarHeight(): Int = dp(56)

    private fun dp(value: Int): Int = (value * density).roundToInt()

    private fun notifyListeners() {
        listeners.toList().forEach { it.onDensityChanged(this) }
    }

    companion object {
        private const val SECTION_DP = 24

        fun getDensity(context: Context): Float = context.resources.displayMetrics.density
    }
}
