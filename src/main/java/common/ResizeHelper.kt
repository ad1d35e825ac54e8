package common

import android.appwidget.AppWidgetProviderInfo
import app.widget.UserHandle2

/**
 * Which ways a hosted widget may be resized, from its provider's resize mode.
 */
class ResizeHelper(val user: UserHandle2, private val resizeMode: Int) {
    val canResizeHorizontally: Boolean
        get() = resizeMode and AppWidgetProviderInfo.RESIZE_HORIZONTAL != 0

    val canResizeVertically: Boolean
        get() = resizeMode and AppWidgetProviderInfo.RESIZE_VERTICAL != 0
}
