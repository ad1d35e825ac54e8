/*
 * Builds a HomeActivity started as HOME over a fresh hub holding one stored widget with id 12. It
 * checks that widget's host view in the home list, its resize through the search field's /resize
 * command, and its removal after a long press. The last test calls HomeWidget.resizeWidget
 * directly on a 1000 by 400 row. It compares widths for 100 and 50 percent and checks that a
 * one-percent share comes out at the minimum width.
 */
package dralalio.launcher.widget

import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeListAdapter
import android.content.Intent
import org.robolectric.Robolectric
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.robolectric.Shadows.shadowOf
import android.view.ViewGroup
import android.widget.FrameLayout
import dralalio.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Stored widgets in the home list: shown, resized by the resize command, removed after a long press; their share of the row. */
@RunWith(RobolectricTestRunner::class)
class HomeWidgetTest {
    /**
     * Assigned by homeWithWidget or at the start of the last test, before any use.
     */
    private lateinit var hub: dralalio.launcher.core.LauncherContext

    private fun homeWithWidget(): Pair<HomeActivity, RecyclerView> {
        hub = freshHub()
        storeWidget(hub, provider("com.example.alpha", "A1"), 12)
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
                .setup().windowFocusChanged(true).get()
        val list = home.findViewById<RecyclerView>(R.id.recycler_view)
        // The widget item reaches the adapter later, so the test waits for it before returning.
        idleUntil { (list.adapter as HomeListAdapter).items.any { it is WidgetItem } }
        return home to list
    }

    /**
     * Host view of the first bound WidgetViewHolder, taken as its content view's first child. It
     * is null when there is no such holder or the child is another type.
     */
    private fun shownWidget(list: RecyclerView) = shownHolders(list).filterIsInstance<WidgetViewHolder>()
            .firstOrNull()?.contentView?.getChildAt(0) as? LauncherAppWidgetHostView

    @Test
    fun storedWidgetIsShownInTheHomeList() {
        val (_, list) = homeWithWidget()
        idleUntil { shownWidget(list)?.appWidgetId == 12 }
        // A placeholder would also pass the cast in shownWidget, so the shown view must not be
        // one.
        assertFalse(shownWidget(list) is PlaceholderWidgetView)
        val item = (list.adapter as HomeListAdapter).items.filterIsInstance<WidgetItem>().single()
        // The item's widgetHolder must be the very holder that is bound on screen.
        assertSame(shownHolders(list).filterIsInstance<WidgetViewHolder>().single(), item.data.widgetHolder())
    }

    @Test
    fun resizeCommandResizesTheShownWidgetAndSavesIt() {
        val (home, list) = homeWithWidget()
        idleUntil { shownWidget(list)?.layoutParams is FrameLayout.LayoutParams }
        hub.navigator.openSearch()
        shadowOf(Looper.getMainLooper()).idle()
        // The command is typed into the search toolbar and submitted as a search. The test then
        // expects the shown widget's height to become 300 px.
        home.findViewById<EditText>(R.id.toolbar_text).apply { setText("/resize.0.300") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        hub.navigator.closeSearch()
        idleUntil { shownWidget(list)!!.layoutParams.height == 300 }
        val density = home.resources.displayMetrics.density
        // The stored height is in dp, 300 px divided by density and truncated: 300 at density 1.0,
        // 150 at density 2.0.
        idleUntil { hub.database.widgetStore.getWidgets().single().heightDp == (300 / density).toInt() }
    }

    @Test
    fun longPressOnAWidgetOffersRemovingIt() {
        val (home, list) = homeWithWidget()
        idleUntil { shownWidget(list) != null }
        // A DOWN with no UP, held for a second of looper time, acts as a long press.
        shownWidget(list)!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // tapDialogButton returns the tapped button's text. Here the content button reads the
        // remove label.
        assertEquals(home.getString(R.string.widget_remove), tapDialogButton(home, R.id.confirm_content_button))
        tapDialogButton(home, R.id.confirm_positive_button)
        // Removal must empty both the widget store and the adapter's widget items.
        idleUntil { hub.database.widgetStore.getWidgets().isEmpty() && (list.adapter as HomeListAdapter).items.none { it is WidgetItem } }
    }

    @Test
    fun widgetTakesItsShareOfTheRowButNotLessThanTheMinimum() {
        hub = freshHub()
        fun resized(percent: Int, flags: Int): FrameLayout.LayoutParams {
            // A 1000 by 400 px row, laid out so the widget can read its size.
            val row = FrameLayout(hub.context).apply { layoutParams = ViewGroup.MarginLayoutParams(1000, 400); layout(0, 0, 1000, 400) }
            // Between calls only percent and flags change; every other field stays fixed.
            val widget = HomeWidget(hub, Widget(1, "com.example.alpha", "A1", 0, 0, 5, "A1", "a1", percent, 100, 0, 0, flags))
            widget.applyProviderInfo(provider("com.example.alpha", "A1"))
            val view = LauncherAppWidgetHostView(hub)
            widget.resizeWidget(row, view, true)
            return view.layoutParams as FrameLayout.LayoutParams
        }
        // 100 percent with flags 0x40 gives START gravity. 50 percent with no flags gives
        // CENTER_HORIZONTAL and half the full width.
        val full = resized(100, 0x40)
        val half = resized(50, 0)
        assertEquals(full.width / 2, half.width)
        assertEquals(Gravity.START, full.gravity)
        assertEquals(Gravity.CENTER_HORIZONTAL, half.gravity)
        val floor = RuntimeEnvironment.getApplication().resources.getDimensionPixelSize(R.dimen.widget_min_resize_width)
        // A one-percent share is expected to come out at the widget_min_resize_width dimension.
        assertEquals(floor, resized(1, 0).width)
    }
}
