package dralalio.launcher.widget

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import dralalio.launcher.core.LauncherContext

/**
 * The view that shows one hosted app widget.
 */
open class LauncherAppWidgetHostView(protected val launcher: LauncherContext) : AppWidgetHostView(launcher.context) {

    /** A long press on the widget's content is a long press on its row. */
    private val longPress = LongPressDetector(this) { (parent as? View)?.performLongClick() ?: false }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) longPress.startLongPressCheck()
        val performed = longPress.isPerformedLongPress
        onTouchEvent(ev)
        return performed
    }

    /** Touches the widget's content does not take end here, so the row never runs a long press of its own. */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
            longPress.cancelLongPressCheck()
        }
        return true
    }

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
