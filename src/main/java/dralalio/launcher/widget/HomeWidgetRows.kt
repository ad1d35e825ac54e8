package dralalio.launcher.widget

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import common.ItemController
import common.WidgetSelection
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionedItemList

/**
 * The widget rows of the home list: one row per stored widget and the widgets entry, which opens
 * the picker. While the home screen lives, a placed or removed widget closes the picker and has
 * the list [reload]ed.
 */
class HomeWidgetRows(private val ctx: LauncherContext, owner: LifecycleOwner, private val reload: () -> Unit) :
        LifecycleEventObserver {

    private val placementListener = WidgetSelection.Listener { widget, _ ->
        if (widget == null) return@Listener
        if (ctx.screenStack.top is PrimaryWidgetPreviewScreen) ctx.screenStack.pop()
        ctx.home.widgetSelection.endPlacement()
        reload()
    }

    private val removeListener = ItemController.Listener { if (it is HomeWidget) reload() }

    init {
        ctx.home.widgetSelection.addListener(placementListener)
        ctx.itemController.addListener(removeListener)
        owner.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event != Lifecycle.Event.ON_DESTROY) return
        ctx.home.widgetSelection.removeListener(placementListener)
        ctx.itemController.removeListener(removeListener)
    }

    fun addWidgets(list: SectionedItemList) {
        // A list built again keeps the shown widgets, with a size that may not be saved yet; a
        // row whose widget got a new id (a restore) is shown anew.
        val shown = ctx.home.widgets
        ctx.home.widgets = ctx.database.widgetStore.getWidgets().map { row -> shown.firstOrNull { it.itemId == row.id && it.widgetId == row.appWidgetId } ?: HomeWidget(ctx, row) }
        ctx.home.widgets.forEach { list.addItem(WidgetItem(ctx, it, 0)) }
    }

    fun addEntry(list: SectionedItemList) = list.addItem(WidgetScrollbarHolder(ctx, null))
}
