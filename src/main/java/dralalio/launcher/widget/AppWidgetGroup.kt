/*
 * Shows one app's widget providers as a single row of the widget picker. The providers are sorted
 * by area, and the smallest one supplies the preview. bindItem sizes the preview image at once,
 * then fills in the label, the count text, the preview and the badged app icon from a background
 * load. Attaching the row adds that provider directly when it is the only one; otherwise it pushes
 * a screen that lists all of them.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconLoader
import dralalio.launcher.scrollbar.CharKey
import dralalio.launcher.scrollbar.SectionKey
import dralalio.launcher.ui.HomeListRow
import dralalio.launcher.util.ViewUtils
import app.widget.BaseItem
import app.widget.ItemModels
import common.buildTitle
import common.clamp
import common.reportError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import kotlin.math.max

class AppWidgetGroup(
    context: LauncherContext,
    private val previewScreen: PrimaryWidgetPreviewScreen,
    private val appInfo: ApplicationInfo,
    providers: List<AppWidgetProviderInfo>,
    private val iconLoader: IconLoader
) : BaseItem(context, 17), HomeListRow {
    override val layoutRes: Int get() = R.layout.home_tile_widget_preview_primary

    override fun createHolder(parent: ViewGroup): ItemModels.Base = PrimaryWidgetPreview(host, this, parent)

    private val label: CharSequence = appInfo.loadLabel(previewScreen.packageManager)
    val title: String = previewScreen.previewAdapter.buildTitle(label)

    override val scrollbar: SectionKey = CharKey(title)

    /**
     * Sorted by minWidth × minHeight, smallest first; the list must not be empty, because first()
     * throws on an empty list.
     */
    private val providers: List<AppWidgetProviderInfo> = providers.sortedBy { it.minWidth * it.minHeight }
    private val providerInfo: AppWidgetProviderInfo = this.providers.first()

    override fun bindItem(holder: ItemModels.Base) {
        require(holder is PrimaryWidgetPreview)

        // preview height follows the widget's aspect ratio, kept within the screen's limits
        val h = providerInfo.minHeight * host.densityHelper.density
        // Example: minHeight 200 and minWidth 100 at density 2 give h 400, w 200 and r 2, so the
        // height is 0.25 × 400 × 2 = 200 px before clamping; a wide widget with r below 1 gets
        // just a quarter of h.
        val w = (providerInfo.minWidth * host.densityHelper.density)
        // max(w, 1f) keeps a zero width from dividing by zero.
        val r = h / max(w, 1f)
        ViewUtils.setViewHeight(
            holder.imageView,
            (0.25 * h * max(1f, r)).toInt().clamp(previewScreen.minHeight, previewScreen.maxHeight)
        )

        // The weak reference lets a dropped holder be collected while the load runs; the result is
        // then discarded.
        val reference = WeakReference<PrimaryWidgetPreview>(holder)
        holder.reset()

        val job = host.launch {
            val preview = withContext(Dispatchers.IO) {
                val description = context.resources.getQuantityString(
                    R.plurals.widgets_amount, providers.size, providers.size
                )
                PreviewItem(
                    label = label,
                    preview = try {
                        // Falls back to the provider icon when there is no preview image; a thrown
                        // exception is reported and leaves the preview null.
                        providerInfo.loadPreviewImage(context, 0) ?: providerInfo.loadIcon(context, 0)
                    } catch (e: Exception) {
                        e.reportError()
                        null
                    },
                    description = description,
                    icon = iconLoader.createBadgedDrawable(appInfo.loadIcon(previewScreen.packageManager), providerInfo.profile)
                )
            }
            // Skips the update if the job was cancelled while the load ran.
            if (!isActive) return@launch
            reference.get()?.run {
                setPreview(preview.label, preview.description, preview.preview, preview.icon)
            }
        }
        holder.job = job
    }

    override fun onAttach(holder: ItemModels.Base, view: View) {
        // With a single provider there is nothing to choose, so the widget is added straight away.
        if (providers.size == 1) {
            host.widgetHost.addWidget(providerInfo, previewScreen.initialWidget)
        } else {
            val secondaryScreen = SecondaryWidgetPreviewScreen(host, previewScreen.initialWidget, providers)
            host.screenStack.push(secondaryScreen)
        }
    }

    private class PreviewItem(
        val label: CharSequence,
        val description: CharSequence,
        val preview: Drawable?,
        val icon: Drawable?
    )
}
