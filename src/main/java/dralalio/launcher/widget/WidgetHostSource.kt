package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import common.WidgetSpec

/**
 * The pending add request a replace prompt acts on.
 */
interface WidgetHostSource {
    fun getProviderInfo(): AppWidgetProviderInfo
    fun getWidgetSpec(): WidgetSpec?
    fun shouldReplace(): Boolean
    fun getAddListener(): WidgetManager.WidgetAddListener?
}
