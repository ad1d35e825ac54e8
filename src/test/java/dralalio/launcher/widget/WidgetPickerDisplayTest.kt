package dralalio.launcher.widget

import android.view.View.MeasureSpec
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.ui.AppItem
import dralalio.launcher.ui.HomeListAdapter
import dralalio.launcher.ui.LauncherStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The widget picker is shown in the home list, its rows answer a tap, and back brings the apps back. */
@RunWith(RobolectricTestRunner::class)
class WidgetPickerDisplayTest {

    private fun holders(list: RecyclerView): List<RecyclerView.ViewHolder> {
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
    }

    @Test
    fun pickerShowsInTheHomeListAndBackReturnsToTheApps() {
        val hub = freshHub()
        installWidgetApp("com.example.alpha", "alpha", provider("com.example.alpha", "A1"))
        val activity = LauncherStart.startHome(listOf("Maps"))
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)

        assertTrue(PrimaryWidgetPreviewScreen.launch(hub))
        idleUntil { holders(list).any { it is WidgetPreviewHolder } }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).clearNextStartedActivities()
        holders(list).first { it is WidgetPreviewHolder }.itemView.performClick()
        assertEquals(BindWidgetActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        activity.onBackPressed()
        assertNull(hub.screenStack.top)
        assertEquals(listOf("Maps"), (list.adapter as HomeListAdapter).items.filterIsInstance<AppItem>().map { it.entry.label.toString() })
    }
}
