/*
 * Checks ViewUtils.mapPointsToAncestor, which rewrites a point in place from a child's coordinates
 * into an ancestor's and returns the x scale. It also checks setLightStatusBar, which sets or
 * clears both light-bar flags on the decor view.
 */
package dralalio.launcher.util

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** View helpers: mapping a point up to an ancestor, and light system bars. */
@RunWith(RobolectricTestRunner::class)
class ViewUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aPointMapsUpThroughOffsetsAndAncestorScrollWithTheXScale() {
        val root = FrameLayout(app)
        val parent = FrameLayout(app).also { root.addView(it); it.layout(5, 5, 105, 105); it.scrollTo(0, 3) }
        val child = View(app).also { parent.addView(it); it.layout(10, 20, 30, 40); it.scrollTo(7, 7); it.scaleX = 2f }
        val point = floatArrayOf(5f, 5f)
        // The child's own scroll (7, 7) is skipped and its scale is not applied, but the scale 2
        // is still returned. x is 5 + child left 10 + parent left 5 = 20. y is 5 + child top 20 -
        // parent scroll 3 + parent top 5 = 27.
        val scale = ViewUtils.mapPointsToAncestor(child, root, point, includeSelfScroll = false, ignoreMatrix = true)
        assertArrayEquals(floatArrayOf(20f, 27f), point, 0f)
        assertEquals(2f, scale)
    }

    @Suppress("DEPRECATION")
    @Test
    fun lightBarsAreSwitchedOnAndOffTogether() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        ViewUtils.setLightStatusBar(true, activity)
        // Only the two light flags are compared: both are set together and both are cleared
        // together.
        assertEquals(light, activity.window.decorView.systemUiVisibility and light)
        ViewUtils.setLightStatusBar(false, activity)
        assertEquals(0, activity.window.decorView.systemUiVisibility and light)
    }
}
