package dralalio.launcher.widget

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import dralalio.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Resizing a hosted widget: its share of the row, floored at the minimum width; start-aligned grows from the start. */
@RunWith(RobolectricTestRunner::class)
class HomeWidgetTest {

    @Test
    fun widgetTakesItsShareOfTheRowButNotLessThanTheMinimum() {
        val hub = freshHub()
        fun resized(percent: Int, flags: Int): FrameLayout.LayoutParams {
            val row = FrameLayout(hub.context).apply { layoutParams = ViewGroup.MarginLayoutParams(1000, 400); layout(0, 0, 1000, 400) }
            val widget = HomeWidget(hub, Widget(1, "com.example.alpha", "A1", 0, 0, 5, "A1", "a1", percent, 100, 0, 0, flags))
            widget.applyProviderInfo(provider("com.example.alpha", "A1"))
            val view = LauncherAppWidgetHostView(hub)
            widget.resizeWidget(row, view, true)
            return view.layoutParams as FrameLayout.LayoutParams
        }
        val full = resized(100, 0x40)
        val half = resized(50, 0)
        assertEquals(full.width / 2, half.width)
        assertEquals(Gravity.START, full.gravity)
        assertEquals(Gravity.CENTER_HORIZONTAL, half.gravity)
        val floor = RuntimeEnvironment.getApplication().resources.getDimensionPixelSize(R.dimen.widget_min_resize_width)
        assertEquals(floor, resized(1, 0).width)
    }
}
