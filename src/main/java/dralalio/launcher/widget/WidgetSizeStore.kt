package dralalio.launcher.widget

import android.appwidget.AppWidgetHostView
import android.view.View
import android.view.ViewGroup
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Stores the size and flags of the hosted widget shown in a tile; the tile's widget view tells
 * which stored widget it is.
 */
class WidgetSizeStore(private val launcher: LauncherContext) {

    fun setCellSize(container: View, widthPercent: Int, heightDp: Int) {
        val appWidgetId = appWidgetIdIn(container) ?: return
        launcher.launch(Dispatchers.IO) {
            launcher.database.widgetStore.updateSize(appWidgetId, widthPercent, heightDp)
        }
        container.requestLayout()
    }

    fun saveFlags(container: View, flags: Int) {
        val appWidgetId = appWidgetIdIn(container) ?: return
        launcher.launch(Dispatchers.IO) {
            launcher.database.widgetStore.updateFlags(appWidgetId, flags)
        }
    }

    private fun appWidgetIdIn(view: View): Int? = when (view) {
        is AppWidgetHostView -> view.appWidgetId
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { appWidgetIdIn(view.getChildAt(it)) }
        else -> null
    }
}
