/*
 * Presents one stored home widget as a list row. createHolder inflates the widget tile layout into
 * a WidgetViewHolder. bind sets the container's top padding, hands the widget data to that holder
 * and then lets the data bind itself. A long press opens a dialog with three actions. isSameItem
 * compares the widget data and padding so the list can tell whether a row is unchanged.
 */
package dralalio.launcher.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updatePadding
import app.widget.BaseItem
import app.widget.ExpandableState
import app.widget.ItemModel
import app.widget.ItemModels
import app.WidgetLayout
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeListRow
import dralalio.launcher.scrollbar.SectionKey

class WidgetItem(
    context: LauncherContext,
    override val data: HomeWidget,
    extraPadding: Int,
) : ItemModel(context, 18, data, 25769803779L, SectionKey.createDefault()),
    WidgetLayout, HomeListRow {
    override val layoutRes: Int get() = R.layout.home_tile_widget

    /** The list's stable id: each stored widget's own, as several widgets can be shown. */
    override val key: Long get() = data.key

    override fun createHolder(parent: ViewGroup): ItemModels.Base =
        WidgetViewHolder(host, this, LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))

    /**
     * Computed once per item: a widget_padding of 16 px with extraPadding 8 gives a top padding of
     * 24 px.
     */
    private val padding = appContext.resources.getDimensionPixelOffset(R.dimen.widget_padding) + extraPadding
    override val type = ExpandableState.WIDGET
    override val spanX = 0
    override val spanY = 0
    override val isEnabled = true

    override fun bind(holder: ItemModels.Base) {
        holder.containerView.run {
            // Rewrites the top padding only when it differs from the wanted value, and leaves the
            // other sides as they are.
            if (paddingTop != padding) {
                updatePadding(top = padding)
            }
        }
        (holder as WidgetViewHolder).bind(data)
        data.bindTo(holder)
    }

    /** A long press offers removing the widget, filling the screen width and replacing the clock. */
    override fun onItemLongClick(m: ItemModels.Base, view: View): Boolean {
        host.dialogManager.show {
            setTitle(data.label)
            setPositive(R.string.widget_remove) { _, _ -> data.onRemove(host) }
            setPositiveButtonRes(R.string.app_options_widget_fill_screen) { _, _ -> WidgetDialogs.showFillScreenDialog(host, data) }
            setNegativeButtonRes(R.string.widget_replace_clock) { _, _ -> WidgetDialogs.showReplaceClockDialog(host) }
            show()
        }
        return true
    }

    /**
     * Two items match only if the base check passes and their data and padding are equal.
     * Comparing against any other item type throws instead of returning false.
     */
    override fun isSameItem(v: BaseItem): Boolean = super.isSameItem(v) && when {
        this === v -> true
        v is WidgetItem -> data == v.data
                && padding == v.padding
        else -> throw IllegalArgumentException("Failed requirement.")
    }

    override fun toString(): String = "Gg7uyxipW8cG(Og7uyxipWuAqdn0KbZ4=" + data + ")"
}
