/*
 * Shows one app widget provider as a row in a secondary preview screen. Binding sizes the row from
 * the provider's minimum dimensions and clears the preview. It then loads a key built from the
 * label, plus a preview image or the icon, on the IO dispatcher, and applies them on the host's
 * coroutine. Attaching adds the widget to the widget host.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.widget.BaseItem
import app.widget.ItemModels
import common.BaseWidgetPreview
import common.clamp
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeListRow
import dralalio.launcher.util.ViewUtils
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WidgetSecondaryPreview(
	context: LauncherContext,
	private val screen: SecondaryWidgetPreviewScreen,
	private val providerInfo: AppWidgetProviderInfo,
) : BaseItem(context, 16), HomeListRow {
	override val layoutRes: Int get() = R.layout.home_tile_widget_preview_primary

	override fun createHolder(parent: ViewGroup): ItemModels.Base =
		BaseWidgetPreview(host, this, LayoutInflater.from(parent.context).inflate(layoutRes, parent, false), false)

	override fun bindItem(m: ItemModels.Base) {
		require(m is BaseWidgetPreview)

		val dpi = host.densityHelper.density
		val minWidth  = (providerInfo.minWidth  * dpi).toFloat()
		val minHeight = (providerInfo.minHeight * dpi).toFloat()

		// Tall widgets get extra height in proportion to their aspect ratio
		val aspectRatio = minHeight / max(minWidth, 1f)

		// With density 2, a 100x300 minimum gives 200x600 and a ratio of 3, so the height is
		// 600*0.5*3 = 900 before it is clamped to the screen's range. Wider widgets use a factor
		// of 1.
		ViewUtils.setViewHeight(m.view,
			(minHeight * 0.5 * max(1f, aspectRatio)).toInt().clamp(screen.getMinHeight(), screen.getMaxHeight()))

		m.updatePreview("", null)
		// A weak reference lets the holder be released while loading runs, and the result is
		// dropped if it was.
		val reference = WeakReference(m)
		m.attachJob(host.launch {
			val data = withContext(Dispatchers.IO) {
				Pair(
					host.dbAccess.getKey(providerInfo.loadLabel(context.packageManager),
						providerInfo.profile
					), providerInfo.loadPreviewImage(context, 0) ?: providerInfo.loadIcon(context, 0)
				)
			}
			if (isActive) {
				reference.get()?.setPreview(data.first, data.second)
			}
		})
	}

	override fun onAttach(m: ItemModels.Base, view: View) {
		host.widgetHost.addWidget(providerInfo, screen.getInitialWidget())
	}
}
