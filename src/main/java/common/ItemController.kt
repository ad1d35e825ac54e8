package common

import app.widget.BaseItem
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.widget.HomeWidget
import dralalio.launcher.widget.widgetStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Removes items the user took off the home screen. Listeners (the home list) drop the item.
 */
class ItemController(private val launcher: LauncherContext) {
    fun interface Listener {
        fun onItemRemoved(item: BaseItem)
    }

    private val listeners = ArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** A hosted widget also loses its stored row and its app widget id. */
    fun removeItem(item: BaseItem) {
        launcher.launch {
            if (item is HomeWidget) {
                withContext(Dispatchers.IO) { launcher.database.widgetStore.delete(item.itemId) }
                launcher.appWidgetHost.deleteAppWidgetId(item.widgetId)
            }
            ArrayList(listeners).forEach { it.onItemRemoved(item) }
        }
    }
}
