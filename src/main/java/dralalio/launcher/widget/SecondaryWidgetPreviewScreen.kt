/*
 * Shows a given list of widget providers as a secondary preview screen.
 * updateHsiListAndScrollbarAsync builds the list on a background dispatcher and then sets items
 * and sections together. The header text is resolved from the resource id held in
 * screenState.scrollbar. The height bounds and the initial widget are fixed at construction and
 * only read afterwards.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionedItemList
import app.widget.BaseScreen
import app.widget.ScreenType
import app.widget.ScrollbarAdapter
import app.widget.ShortcutHeaderItem
import app.widget.ShortcutInfo2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SecondaryWidgetPreviewScreen(launcherContext: LauncherContext,
                                   private val initialWidget: ShortcutInfo2?,
                                   private val widgetProviders: List<AppWidgetProviderInfo>) :
        BaseScreen(launcherContext, ScreenType.WIDGET_PREVIEW_SECONDARY, emptyArray()) {
    /**
     * Both bounds are read once, in pixels, from dimension resources, and the getters below return
     * them unchanged.
     */
    private val minHeight = context.resources.getDimensionPixelSize(R.dimen.widget_preview_secondary_min_height)
    private val maxHeight = context.resources.getDimensionPixelSize(R.dimen.widget_preview_secondary_max_height)

    override fun createHeader(): ShortcutHeaderItem {
        // getText treats screenState.scrollbar as a string resource id and resolves it against
        // this screen's context.
        return ShortcutHeaderItem(this.context.getText(this.launcherContext().screenState.scrollbar))
    }

    public override suspend fun updateHsiListAndScrollbarAsync() {
        // The item list is built off the calling thread, then applied to this screen
        val sectionedItemList: SectionedItemList = withContext(Dispatchers.Default) {
            val sil = SectionedItemList(launcherContext(), 30)
            // The ScrollbarAdapter item is added first, so it comes before every provider entry.
            // The providers follow in list order, one entry each, so an empty provider list leaves
            // only this item.
            sil.addItem(ScrollbarAdapter(launcherContext(),
                    launcherContext().dbAccess))
            widgetProviders.forEach { appWidgetProviderInfo: AppWidgetProviderInfo ->
                sil.addItem(WidgetSecondaryPreview(launcherContext(),
                        this@SecondaryWidgetPreviewScreen, appWidgetProviderInfo))
            }
            sil
        }
        // These assignments run after withContext returns, back on the caller's dispatcher, so
        // items and sections always come from the same built list.
        this.items = sectionedItemList.items
        this.sections = sectionedItemList.sections
    }

    fun getMaxHeight(): Int {
        return this.maxHeight
    }

    fun getMinHeight(): Int {
        return this.minHeight
    }

    /**
     * Returns the constructor argument as is, so it may be null.
     */
    fun getInitialWidget(): ShortcutInfo2? {
        return this.initialWidget
    }

}
