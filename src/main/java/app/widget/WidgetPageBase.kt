package app.widget

import android.os.Bundle
import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionKey

/**
 * A row that opens a page of the launcher when tapped; [onBind] does the opening.
 */
abstract class WidgetPageBase(host: LauncherContext, index: Int) : BaseItem(host, index) {

    abstract fun getScrollbarView(): SectionKey

    abstract fun setScrollbarView(scrollbarView: SectionKey)

    override val scrollbar: SectionKey get() = getScrollbarView()

    /** Opens the page; [item] is the row that was tapped. */
    abstract fun onBind(launcher: LauncherContext, view: View, item: BaseItem, bundle: Bundle?)

    override fun onAttach(v: ItemModels.Base, shadow: View) {
        onBind(host, v.view, this, null)
    }

    /** The row shows its layout as it is. */
    override fun bindItem(m: ItemModels.Base) {
    }
}
