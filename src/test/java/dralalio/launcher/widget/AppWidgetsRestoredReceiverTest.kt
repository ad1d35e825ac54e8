/*
 * Stores two widgets, opens the home list, then sends the system's host-restored broadcast. It
 * checks that both the widget store and the list shown on screen switch to the new ids. freshHub,
 * storeWidget, provider and idleUntil are package-level helpers that the other widget tests use as
 * well.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.ui.HomeListAdapter
import dralalio.launcher.ui.LauncherStart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** After a restore the stored widgets follow the ids the system gave them (receiver from the manifest). */
@RunWith(RobolectricTestRunner::class)
class AppWidgetsRestoredReceiverTest {

    @Test
    fun restoredIdsReplaceTheStoredOnesAndTheHomeListHostsThem() {
        val hub = freshHub()
        storeWidget(hub, provider("com.example.alpha", "A1"), 151)
        storeWidget(hub, provider("com.example.beta", "B1"), 252)
        val list = LauncherStart.startHome(emptyList()).findViewById<RecyclerView>(R.id.recycler_view)
        // Reads the widget ids of the adapter's WidgetItems in list order, fresh on each call.
        val shownIds = { (list.adapter as HomeListAdapter).items.filterIsInstance<WidgetItem>().map { it.data.widgetId } }
        idleUntil { shownIds() == listOf(151, 252) }
        // Old and new ids pair by index, 151 to 252 and 252 to 353. The new 252 equals an old id,
        // so applying the pairs one after another would turn both rows into 353. The expected 252,
        // 353 rules that out.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_HOST_RESTORED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OLD_IDS, intArrayOf(151, 252))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(252, 353)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(252, 353), hub.database.widgetStore.getWidgets().map { it.appWidgetId })
        idleUntil { shownIds() == listOf(252, 353) }
    }
}
