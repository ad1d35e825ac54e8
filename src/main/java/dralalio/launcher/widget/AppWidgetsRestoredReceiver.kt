package dralalio.launcher.widget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dralalio.launcher.core.LauncherApplication

class AppWidgetsRestoredReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // After a restore the system gives the widgets new ids; the stored rows and the home list follow them.
        if ("android.appwidget.action.APPWIDGET_HOST_RESTORED" == intent.action) {
            val oldIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_OLD_IDS) ?: return
            val newIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) ?: return
            val hub = LauncherApplication.get(context)
            hub.database.widgetStore.replaceAppWidgetIds(oldIds, newIds)
            // The home screen shows the widgets again under their new ids.
            hub.stateHolder.commit()
        }
    }
}
