package dralalio.launcher.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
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
    fun restoredIdsReplaceTheStoredOnes() {
        val hub = freshHub()
        WidgetEntityCreator(hub).createWidget(provider("com.example.alpha", "A1"), 5, 0, 0)
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_HOST_RESTORED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OLD_IDS, intArrayOf(5))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(9)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(9), hub.database.widgetStore.getWidgets().map { it.appWidgetId })
    }
}
