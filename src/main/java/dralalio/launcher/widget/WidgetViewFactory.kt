package dralalio.launcher.widget

import android.appwidget.AppWidgetManager
import app.widget.ItemModels
import dralalio.launcher.core.LauncherContext

/**
 * Makes the view of a hosted widget.
 */
class WidgetViewFactory(private val launcher: LauncherContext, private val host: LauncherAppWidgetHost) {

    /**
     * The view of [item]'s widget, or null when its provider is gone or the view cannot be made.
     * The provider's size limits are handed to the item first, since resizing needs them.
     */
    fun createView(item: HomeWidget, holder: ItemModels.Base): LauncherAppWidgetHostView? {
        val context = holder.view.context
        val info = AppWidgetManager.getInstance(context).getAppWidgetInfo(item.widgetId) ?: return null
        item.applyProviderInfo(info)
        return host.createWidgetView(context, item.widgetId, info)
    }
}
