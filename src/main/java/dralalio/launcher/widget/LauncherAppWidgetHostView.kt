package dralalio.launcher.widget

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.content.Intent
import dralalio.launcher.core.LauncherContext

/**
 * The view that shows one hosted app widget.
 */
open class LauncherAppWidgetHostView(protected val launcher: LauncherContext) : AppWidgetHostView(launcher.context) {

    /**
     * Asks the provider to send fresh content for this widget.
     */
    fun updateWidget() {
        val info = appWidgetInfo ?: return
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(info.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
        context.sendBroadcast(intent)
    }
}
