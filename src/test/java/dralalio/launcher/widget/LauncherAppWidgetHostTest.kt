/*
 * Checks the hub's app widget host. Before it listens, createWidgetView returns a
 * PlaceholderWidgetView. Starting HomeActivity makes the host listen and swaps the placeholder
 * already in a tile for a real view with the same id. Stopping the activity ends listening again.
 * A second test binds a stored widget through WidgetItem and WidgetViewHolder in a laid-out row
 * and checks the hosted view's id and nonzero size.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetManager
import android.view.ViewGroup
import android.widget.FrameLayout
import dralalio.launcher.core.LauncherContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Hosting widgets: placeholders until the home screen starts the host listening, then real views; a stored widget shown in its tile. */
@RunWith(RobolectricTestRunner::class)
class LauncherAppWidgetHostTest {
    private lateinit var hub: LauncherContext
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        hub = freshHub()
    }

    @Test
    fun placeholdersGiveWayToRealViewsOnceTheHostListens() {
        val host = hub.appWidgetHost
        assertEquals(4354, shadowOf(host).hostId)
        val tile = FrameLayout(app)
        val early = host.createWidgetView(app, 7, provider("com.example.alpha", "A1"))
        assertTrue(early is PlaceholderWidgetView)
        tile.addView(early)

        val home = org.robolectric.Robolectric.buildActivity(dralalio.launcher.ui.HomeActivity::class.java).setup()
        assertTrue(shadowOf(host).isListening)
        // The tile's child is read again after setup, so the swap is shown to happen in place
        // within the tile.
        val loaded = tile.getChildAt(0)
        assertTrue(loaded is LauncherAppWidgetHostView && loaded !is PlaceholderWidgetView)
        assertEquals(7, (loaded as LauncherAppWidgetHostView).appWidgetId)

        // Pause, then stop, in lifecycle order. Afterwards the host no longer listens and new
        // views are placeholders again.
        home.pause().stop()
        assertTrue(!shadowOf(host).isListening)
        assertTrue(host.createWidgetView(app, 8, provider("com.example.alpha", "A1")) is PlaceholderWidgetView)
    }

    @Test
    fun tileShowsTheStoredWidgetSizedToItsRow() {
        val info = provider("com.example.alpha", "A1")
        val stored = WidgetEntityCreator(hub).createWidget(info, 12, 0, 0)
        // Registers the provider info for id 12 with the shadow manager, so the listening host has
        // info for that id.
        shadowOf(AppWidgetManager.getInstance(app)).putWidgetInfo(12, info)
        hub.appWidgetHost.setListening(true)

        val row = FrameLayout(app)
        val list = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The row gets a 1080 by 400 layout param inside the activity's content, so layout gives
        // it a real width.
        list.setContentView(FrameLayout(list).apply { addView(row, ViewGroup.MarginLayoutParams(1080, 400)) })
        val item = WidgetItem(hub, HomeWidget(hub, stored), 0)
        val holder = WidgetViewHolder(hub, item, row)
        // The first update adds the host view. The test waits for that view and for a nonzero row
        // width, then updates again so sizing sees the laid-out row.
        item.updateVisibility(holder)
        idleUntil { row.childCount == 1 && row.width > 0 }
        item.updateVisibility(holder)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val shown = row.getChildAt(0) as LauncherAppWidgetHostView
        assertEquals(12, shown.appWidgetId)
        val size = shown.layoutParams as FrameLayout.LayoutParams
        assertTrue(size.width > 0 && size.height > 0)
    }
}
