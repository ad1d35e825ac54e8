/*
 * Builds the primary widget picker screen. It takes the widget providers from the launcher's
 * widget manager, filters them, groups them by app package, sorts the groups by title and feeds
 * them, after a header, into the list and the scrollbar. The companion launch pushes the screen
 * onto the screen stack unless the device is in safe mode, in which case it shows a notice
 * instead. The init block registers the screen for provider changes, and each change reruns the
 * async refresh.
 */
package dralalio.launcher.widget

import android.content.pm.PackageManager
import android.graphics.Point

import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.icon.IconLoader
import dralalio.launcher.scrollbar.SectionListBuilder
import dralalio.launcher.util.SystemUtils

import common.HeaderItem
import common.LauncherAction
import common.ListScreen
import common.ScreenHeader
import app.widget.ScreenType
import common.WidgetPlacementScreen
import common.WidgetPreviewAdapter
import common.WidgetSpec
import common.WidgetsUnavailableNotice
import common.dimenPx
import common.isHidden

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Built only through launch. initialWidget and launchSettings decide what onWidgetAttached does.
 */
class PrimaryWidgetPreviewScreen private constructor(
        launcher: Launcher,
        val initialWidget: WidgetSpec?,
        private val launchSettings: Boolean
) : ListScreen(launcher, ScreenType.WIDGET_PREVIEW_PRIMARY),
        WidgetProviderObserver.ProvidersChangedListener {

    override val previewState = ScreenHeader(context.getText(launcher.widgetManager.titleRes))

    private val widgetRepository: WidgetManager = launcher.widgetManager
    val minHeight: Int
    val maxHeight: Int
    val packageManager: PackageManager
    val previewAdapter: WidgetPreviewAdapter
    val iconLoader: IconLoader

    init {
        minHeight = context.dimenPx(R.dimen.widget_preview_primary_min_height)
        maxHeight = context.dimenPx(R.dimen.widget_preview_primary_max_height)
        packageManager = context.packageManager
        previewAdapter = WidgetPreviewAdapter(launcher)
        iconLoader = launcher.iconLoader
        // Once registered, each provider change reaches onProvidersChanged, which calls
        // refreshAsync.
        launcher.widgetManager.addProvidersListener(this)
    }

    /**
     * Always returns true. With launchSettings it only opens settings and skips the base handling.
     * Otherwise the pending widget is placed only when the base call returns true and no
     * initialWidget was given.
     */
    override fun onWidgetAttached(): Boolean {
        if (launchSettings) {
            launcher.scrollbar.sections.launchSettings(LauncherAction.LAUNCH_SETTINGS)
        } else {
            if (super.onWidgetAttached() && initialWidget == null) {
                launcher.home.widgetSelection.pendingWidget?.let { widget ->
                    // Place the pending widget at the center of the screen
                    val x = context.resources.displayMetrics.widthPixels / 2
                    // Integer halving, so a 1080 x 2340 display gives Point(540, 1170).
                    val y = context.resources.displayMetrics.heightPixels / 2
                    WidgetPlacementScreen.launch(launcher, Point(x, y), widget)
                }
            }
        }
        return true
    }

    override suspend fun updateHsiListAndScrollbarAsync() {
        // Filtering, grouping and package lookups run on the Default dispatcher. Only the finished
        // builder comes back to the caller's context.
        val sectionList = withContext(Dispatchers.Default) {
            val providers = widgetRepository.providers
            val isHuaweiEmui = SystemUtils.isHuaweiEmui
            // Hidden providers are always dropped, while the package-name checks apply only when
            // the SystemUtils flag read above is true. A package whose ApplicationInfo lookup
            // returns null yields no group, so its providers disappear from the list.
            val groups = providers.filterNot { info ->
                // On Huawei EMUI, Huawei's own and some system providers are left out
                info.isHidden() || (isHuaweiEmui
                        && (info.provider.packageName
                        .contains("huawei", ignoreCase = true)
                        || info.provider.packageName.let { pkg -> excludedPackages.contains(pkg) }))
            }.groupByTo(HashMap()) { info ->
                info.provider.packageName
            }.mapNotNull { (packageName, infos) ->
                SystemUtils.applicationInfoOrNull(packageManager, packageName)?.let { applicationInfo ->
                    AppWidgetGroup(
                            launcher,
                            this@PrimaryWidgetPreviewScreen,
                            applicationInfo,
                            infos,
                            iconLoader
                    )
                }
            }
            // One extra slot for the header
            val builder = SectionListBuilder(launcher, groups.size + 1)
            builder.add(HeaderItem(launcher, launcher.settings.widgetsHeader))
            // The header is added before this loop, so it stays first, and the groups follow in
            // title order.
            for (group in groups.sortedBy { it.title }) {
                builder.add(group)
            }
            builder
        }
        // The header is always there; without any app group there is nothing to pick.
        if (sectionList.items.size <= 1) {
            // The notice is shown, but the list and scrollbar are still updated with just the
            // header.
            WidgetsUnavailableNotice.show(launcher.context)
        }
        // Items and sections come from the same builder, so the list and the scrollbar stay in
        // step.
        updateHsiList(sectionList.items)
        updateScrollbar(sectionList.sections)
    }

    override fun attachListener() {
        super.attachListener()
        // Unregisters the listener added in init, so provider changes no longer reach
        // onProvidersChanged after this call.
        launcher.widgetManager.removeProvidersListener(this)
    }

    override fun onProvidersChanged() {
        refreshAsync()
    }

    companion object {

        // Only filtered out on Huawei EMUI
        val excludedPackages = arrayOf(
                "com.android.systemui",
                "com.android.gallery3d",
                "com.android.mediacenter",
                "com.android.settings"
        )

        fun launch(
                launcher: Launcher,
                initialWidget: WidgetSpec? = null,
                launchSettings: Boolean = false
        ): Boolean {
            val context = launcher.context
            return when {
                // In safe mode nothing is pushed and launch returns false. Callers get true only
                // after the screen is pushed.
                context.packageManager.isSafeMode -> {
                    WidgetsUnavailableNotice.show(context)
                    false
                }
                else -> {
                    launcher.screenStack.push(PrimaryWidgetPreviewScreen(launcher,
                            initialWidget, launchSettings))
                    true
                }
            }
        }

    }

}
