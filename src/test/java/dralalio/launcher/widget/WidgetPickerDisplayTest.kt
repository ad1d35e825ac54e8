/*
 * Robolectric tests that the widget picker shows inside the home activity's RecyclerView. The
 * widgets entry of the home list, or PrimaryWidgetPreviewScreen.launch, puts the picker on the
 * hub's screen stack, and its rows then appear in that list. A tap on a row goes on to a second
 * screen or to a bind request, and back empties the stack and leaves the app rows. Rows are found
 * through shownHolders, which measures and lays out the list so that it has child views.
 */
package dralalio.launcher.widget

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

    private fun holders(list: RecyclerView) = shownHolders(list)

    @Test
    fun theWidgetsEntryOfTheHomeListOpensThePicker() {
        val hub = freshHub()
        installWidgetApp("com.example.zulu", "zulu", provider("com.example.zulu", "Z1"), provider("com.example.zulu", "Z2"))
        val list = LauncherStart.startHome(listOf("Maps")).findViewById<RecyclerView>(R.id.recycler_view)
        val entry = (list.adapter as HomeListAdapter).items.first { it is WidgetScrollbarHolder }
        // Lays the list out once, so a holder exists for the entry before it is looked up by item
        // id.
        holders(list)
        list.findViewHolderForItemId(entry.key)!!.itemView.performClick()
        assertTrue(hub.screenStack.top is PrimaryWidgetPreviewScreen)
        idleUntil { holders(list).any { it is PrimaryWidgetPreview } }
        // Zulu has two providers, so tapping its row opens the second screen instead of starting a
        // bind.
        holders(list).first { it is PrimaryWidgetPreview }.itemView.performClick()
        assertTrue(hub.screenStack.top is SecondaryWidgetPreviewScreen)
    }

    @Test
    fun pickerShowsInTheHomeListAndBackReturnsToTheApps() {
        val hub = freshHub()
        installWidgetApp("com.example.alpha", "alpha", provider("com.example.alpha", "A1"))
        val activity = LauncherStart.startHome(listOf("Maps"))
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)

        assertTrue(PrimaryWidgetPreviewScreen.launch(hub))
        idleUntil { holders(list).any { it is PrimaryWidgetPreview } }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).clearNextStartedActivities()
        // Alpha has one provider, so its row starts the bind activity at once.
        holders(list).first { it is PrimaryWidgetPreview }.itemView.performClick()
        assertEquals(BindWidgetActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        activity.onBackPressed()
        assertNull(hub.screenStack.top)
        // After back, the list's app rows are again just Maps.
        assertEquals(listOf("Maps"), (list.adapter as HomeListAdapter).items.filterIsInstance<AppItem>().map { it.entry.label.toString() })
    }
}
