package dralalio.launcher.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AppWidgetsRestoredReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The result of this check is not used.
        "android.appwidget.action.APPWIDGET_HOST_RESTORED" == intent.action
    }
}
