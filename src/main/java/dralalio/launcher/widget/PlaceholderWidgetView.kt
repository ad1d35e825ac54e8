package dralalio.launcher.widget

import android.view.ViewGroup
import dralalio.launcher.core.LauncherContext

/**
 * Stands in for a widget while the host is not listening yet; [load] swaps in the real view.
 */
class PlaceholderWidgetView(launcher: LauncherContext) : LauncherAppWidgetHostView(launcher) {

    /**
     * Creates the real widget view and puts it where this placeholder is.
     */
    fun load() {
        val info = appWidgetInfo ?: return
        val widget = launcher.appWidgetHost.createWidgetView(context, appWidgetId, info) ?: return
        val parent = parent as? ViewGroup ?: return
        val index = parent.indexOfChild(this)
        val params = layoutParams
        parent.removeViewAt(index)
        (widget.parent as? ViewGroup)?.removeView(widget)
        parent.addView(widget, index, params)
    }
}
