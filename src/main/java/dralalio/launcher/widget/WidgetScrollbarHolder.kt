/*
 * A home list row whose binding opens the primary widget preview screen with the widget given at
 * construction. It also holds a scrollbar section key, which is created in the init block and can
 * be replaced through setScrollbarView.
 */
package dralalio.launcher.widget

import android.os.Bundle
import android.view.View
import app.widget.BaseItem
import app.widget.ShortcutInfo2
import app.widget.WidgetPageBase
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeListRow
import dralalio.launcher.scrollbar.SectionKey

class WidgetScrollbarHolder(launcher: LauncherContext, private val initialWidget: ShortcutInfo2?) : WidgetPageBase(launcher, 11), HomeListRow {

    override val layoutRes: Int get() = R.layout.home_item_widgets

    private lateinit var scrollbarView: SectionKey

    init {
        // Created here so getScrollbarView works before any setScrollbarView call, which means the
        // lateinit field is always initialized.
        scrollbarView = SectionKey.create()
    }

    override fun getScrollbarView(): SectionKey {
        return scrollbarView
    }

    override fun setScrollbarView(scrollbarView: SectionKey) {
        this.scrollbarView = scrollbarView
    }

    /**
     * Ignores view, item and bundle; binding only opens the preview screen with the constructor's
     * initial widget.
     */
    override fun onBind(launcher: LauncherContext, view: View, item: BaseItem, bundle: Bundle?) {
        PrimaryWidgetPreviewScreen.launch(launcher, initialWidget)
    }

}
