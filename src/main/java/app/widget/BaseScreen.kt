package app.widget

import android.content.Context
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionedItemList
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A screen of the home activity that shows a list of items with a fast-scroll bar. Subclasses
 * build the list in [updateHsiListAndScrollbarAsync]; [refreshAsync] runs that and tells the
 * listeners about the new content.
 */
abstract class BaseScreen(
        private val launcher: LauncherContext,
        val type: ScreenType,
        /** Values the screen was opened with. */
        val arguments: Array<Any?> = emptyArray()
) {
    /** Told when the screen's items or sections changed. */
    fun interface ContentListener {
        fun onContentChanged(screen: BaseScreen)
    }

    val context: Context get() = launcher.context
    val hostContext: Context get() = launcher.context

    var items: List<BaseItem> = emptyList()
    var sections: List<SectionedItemList.SectionEntry> = emptyList()

    private val contentListeners = ArrayList<ContentListener>()

    fun launcherContext(): LauncherContext = launcher

    fun updateItems(items: List<BaseItem>) {
        this.items = items
    }

    fun updateSections(sections: List<SectionedItemList.SectionEntry>) {
        this.sections = sections
    }

    /** The title shown above the list. */
    open val addShortcutItem: ShortcutHeaderItem? get() = null

    open fun createHeader(): ShortcutHeaderItem? = addShortcutItem

    /** Opens the settings this screen belongs to; false when it has none. */
    open fun openSettings(): Boolean = false

    protected abstract suspend fun updateHsiListAndScrollbarAsync()

    fun refreshAsync(): Job = launcher.launch {
        updateHsiListAndScrollbarAsync()
        notifyContentChanged()
    }

    /** The content as the list and the fast-scroll bar take it. */
    fun contract(): ScreenContract = ScreenContract(type, items, sections)

    fun addContentListener(listener: ContentListener) {
        contentListeners.add(listener)
    }

    fun removeContentListener(listener: ContentListener) {
        contentListeners.remove(listener)
    }

    protected fun notifyContentChanged() {
        ArrayList(contentListeners).forEach { it.onContentChanged(this) }
    }
}
