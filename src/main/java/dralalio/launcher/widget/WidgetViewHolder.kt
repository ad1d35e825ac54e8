/*
 * Holds one home widget in a list item and puts its host view into the item's FrameLayout. Until
 * the task posted from init marks the holder attached and builds the first view, bind only records
 * the item. After that, a new widget id builds a new view through the host's view factory, while
 * the same id only reapplies provider limits and resizes. refresh rebuilds the view for the
 * current item.
 */
package dralalio.launcher.widget

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.widget.ErrorLog
import app.widget.ItemModels
import app.widget.BaseItem
import dralalio.launcher.core.LauncherContext

class WidgetViewHolder(launcher: LauncherContext, spec: BaseItem, view: View) : ItemModels.Base(launcher, spec, view) {
    private var lastAlignment: Int? = null
    private var widgetItem: HomeWidget? = null
    private var widgetView: LauncherAppWidgetHostView? = null
    private var attached = false
    private val widgetHost = launcher.widgetHost

    init {
        // Posted so the first view is built on a later pass of the main loop rather than while the
        // constructor runs; bind calls before then only store the item.
        view.post {
            if (!attached) {
                attached = true
                val item = widgetItem
                if (item != null) {
                    attachWidget(item)
                }
            }
        }
    }

    override fun isClipEnabled(): Boolean {
        return true
    }

    fun refresh() {
        if (!attached) {
            return
        }
        val item = widgetItem
        if (item != null) {
            attachWidget(item)
        }
    }

    fun bind(item: HomeWidget) {
        val current = widgetItem
        if (current == null || current.widgetId != item.widgetId) {
            widgetItem = item
            if (attached) {
                attachWidget(item)
            }
        }
        widgetItem = item
        if (attached) {
            val hostView: LauncherAppWidgetHostView? = widgetView
            if (hostView != null) {
                // A new item of the shown widget takes the provider's limits from its view.
                hostView.appWidgetInfo?.let { item.applyProviderInfo(it) }
                val view = contentView
                val alignment = item.alignment
                val lastAlignment = this.lastAlignment
                // The last argument is true on the first bind and whenever alignment changes, for
                // example from null to 2 or from 1 to 2, and false when it stays the same.
                item.resizeWidget(view, hostView, lastAlignment == null || alignment != lastAlignment)
            }
        }
        val lastAlignment = this.lastAlignment
        val alignment = item.alignment
        if (lastAlignment == null || lastAlignment != alignment) {
            this.lastAlignment = item.alignment
        }
    }

    private fun attachWidget(item: HomeWidget) {
        val layout = contentView as FrameLayout
        val oldView = widgetView
        if (oldView != null) {
            layout.removeView(oldView)
        }
        var newView: LauncherAppWidgetHostView? = widgetHost.getViewFactory().createView(item, this)
        if (newView != null) {
            if (attached) {
                item.resizeWidget(layout, newView, true)
            }
            (newView.parent as? ViewGroup)?.removeView(newView)
            try {
                layout.addView(newView)
            } catch (e: Exception) {
                ErrorLog.report(e)
            }
        } else {
            newView = null
        }
        widgetView = newView
    }

    override fun toString(): String {
        return "Gg7uyxipRf0qbHwLZ5VWdw(Og7uyxipWvopdA=" + widgetItem + ")"
    }
}
