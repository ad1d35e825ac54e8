package common

import app.widget.BaseItem
import app.widget.BaseScreen
import app.widget.ScreenType
import dralalio.launcher.core.Launcher
import dralalio.launcher.scrollbar.SectionedItemList

/**
 * A list screen with a fixed title ([previewState]). The screen stack calls [onWidgetAttached]
 * when the screen is shown and [attachListener] when it is taken off again.
 */
abstract class ListScreen(val launcher: Launcher, type: ScreenType) : BaseScreen(launcher, type) {

    abstract val previewState: ScreenHeader

    override fun createHeader(): ScreenHeader = previewState

    /** The screen was put on top of the stack; its list is loaded. */
    open fun onWidgetAttached(): Boolean {
        refreshAsync()
        return true
    }

    /** The screen was taken off the stack: what it registered is let go here. */
    open fun attachListener() {
    }

    fun updateHsiList(list: List<BaseItem>) {
        items = list
    }

    fun updateScrollbar(list: List<SectionedItemList.SectionEntry>) {
        sections = list
    }
}
