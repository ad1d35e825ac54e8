package dralalio.launcher.widget

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import common.ItemController
import common.WidgetSelection
import dralalio.launcher.core.HomeStateHolder
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionedItemList

/**
 * The widget rows of the home list: one row per stored widget and the widgets entry, which opens
 * the picker. While the home screen lives, a placed or removed widget closes the picker and has
 * the list [reload]ed; a resized widget is shown again at its new size.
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

    private val resizeListener = HomeStateHolder.Listener {
        val adapter = ctx.scrollbarController.itemModels
        adapter.items.forEachIndexed { i, item -> if (item is WidgetItem) adapter.notifyItemChanged(i, item.data) }
    }

    init {
        ctx.home.widgetSelection.addListener(placementListener)
        ctx.itemController.addListener(removeListener)
        ctx.stateHolder.addListener(resizeListener)
        owner.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event != Lifecycle.Event.ON_DESTROY) return
        ctx.home.widgetSelection.removeListener(placementListener)
        ctx.itemController.removeListener(removeListener)
        ctx.stateHolder.removeListener(resizeListener)
    }

    fun addWidgets(list: SectionedItemList) {
        ctx.database.widgetStore.getWidgets().forEach { list.addItem(WidgetItem(ctx, HomeWidget(ctx, it), 0)) }
    }

    fun addEntry(list: SectionedItemList) = list.addItem(WidgetScrollbarHolder(ctx, null))
}
