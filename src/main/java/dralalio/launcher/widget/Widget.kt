package dralalio.launcher.widget

import android.content.ComponentName

/**
 * A stored home-screen widget: the provider, the bound app widget id and its place and size.
 * [WidgetEntityCreator] builds it for a new widget; [HomeWidget] reads it.
 */
class Widget(
    var id: Int,
    val packageName: String,
    val className: String,
    val serialNumber: Long,
    val created: Long,
    val appWidgetId: Int,
    val label: String,
    val name: String,
    /** Width in percent of the available width. */
    val widthPercent: Int,
    /** Height in dp (the height column). */
    val heightDp: Int,
    val parentId: Int,
    val posIndex: Int,
    val flags: Int = 0,
    val alignment: Int = 0,
    /** The provider's resize mode (AppWidgetProviderInfo.RESIZE_*). */
    val resizeConfig: Int = 0,
    val group: String? = null,
) {
    /** An app widget id is bound to one row only, so it finds the row again after the insert. */
    val key: Int get() = appWidgetId

    val providerName: String get() = ComponentName(packageName, className).flattenToString()
    val userId: Long get() = serialNumber
    val itemId: Int get() = id
    val widgetId: Int get() = appWidgetId
}
