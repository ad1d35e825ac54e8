package dralalio.launcher.widget

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import dralalio.launcher.R
import dralalio.launcher.core.AppCore
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.wrapIcon
import dralalio.launcher.scrollbar.SectionKey
import dralalio.launcher.util.SwitchCaseException
import app.widget.BaseItem
import app.widget.IconInfo
import app.widget.ItemModels
import app.widget.ShortcutInfo2
import common.ItemEvent
import common.ResizeHelper
import app.widget.UserHandle2
import common.WidgetIconDrawable
import common.clamp
import common.getColor
import common.getDensity
import common.getDrawable
import common.reportException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

/**
 * Information regarding an item which hosts a widget.
 */
class HomeWidget(context: AppCore, entry: Widget) : ShortcutInfo2(
        context,
        UserHandle2(context, entry.providerName, entry.userId),
        IconInfo(entry.itemId, 1)), WidgetConfig {

    private val densityHelper = context.densityHelper

    val resizeHelper = ResizeHelper(handle, entry.resizeConfig)

    var widgetId = entry.widgetId
    private var flags: Int = 0

    override var alignment: Int = 0
    var slotIndex: Int = 0

    var intent: Intent? = null
    private var widgetWidth: Int = 0

    private var defaultHeight: Int = 0
    private var height: Int = 0
    // width in percent of the available width
    private var widthPercent: Int = 0
    private var minResizeWidth: Int = 0
    private var minResizeHeight: Int = 0

    private var minHeight: Int = 0

    private var sizeApplied: Boolean = false
    init {
        updateProviderInfo(entry)
    }


    override fun getShortcutIcon(): Drawable {
        val bg = WidgetIconDrawable(
                context,
                getDrawable(context, R.drawable.ic_widgets_24dp),
                getColor(context, R.color.white),
                getColor(context, R.color.niagara_mid_blue))

        return wrapIcon(appCore.iconManager.context, bg, handle.user)
    }

    private fun setMinResizeHeight(minResizeHeight: Int) {
        this.minResizeHeight = minResizeHeight
        // Height never drops below minResizeHeight here, unlike setDefaultHeight, which assigns it
        // directly.
        this.height = max(minResizeHeight, this.defaultHeight)
    }

    fun setDefaultHeight(defaultHeight: Int) {
        this.defaultHeight = defaultHeight
        this.height = defaultHeight
        this.sizeApplied = false
    }

    fun setWidthPercent(widthPercent: Int) {
        this.widthPercent = widthPercent
        this.sizeApplied = false
    }


    /**
     * Returns true if this item does not have any flags set, except the start-aligned flag (0x40).
     * Items at the start can have the start-aligned flag but are considered "no flags",
     * if there is no other flag set.
     */
    fun hasNoFlags(): Boolean {
        // Masks bits 0 to 5 only, so the 0x40 bit and any higher bits are ignored.
        return (flags and 0x3f) == 0
    }

    fun getMinHeight(): Int {
        return minHeight
    }

    fun updateProviderInfo(newInfo: Widget) {
        // Throws IllegalArgumentException on mismatch; the call from init always passes, since
        // widgetId was just taken from the same entry.
        require(newInfo.widgetId == widgetId) { "Widget id doesn't match" }

        widthPercent = newInfo.widthPercent
        // Converts dp to px, truncating: 100 dp at density 2.75 gives 275.
        defaultHeight = (newInfo.heightDp * getDensity(context)).toInt()

        flags = newInfo.flags

        alignment = newInfo.alignment
        setExpandedAt(
                newInfo.itemId,
                newInfo.label,
                newInfo.group,
                null,
                0,
                SectionKey.defaultPosition(),
                0,
                0)
    }

    fun setFlag(flag: Int, set: Boolean) {
        flags = if (set) {
            flags or flag
        } else {
            flags and flag.inv()
        }
    }

    /**
     * @return the height in px which the widget is/should be displayed/resized to.
     */
    fun getHeight(): Int {
        return this.height
    }

    override val isResizable: Boolean
        get() = true

    override val isRemovable: Boolean
        get() = true

    /**
     * Stores the width percentage and the height in dp of the widget.
     */
    fun updateCellSize() {
        // Converts the pixel height to dp.
        val heightDp = (getHeight() / getDensity(context)).toInt()
        // Passes the width percentage, not a pixel width.
        appCore.widgetStore.sizeStore.setCellSize(
                widgetHolder().containerView, widthPercent, heightDp)
    }

    fun setStartAligned(startAligned: Boolean) {
        this.sizeApplied = false
        if (startAligned) {
            this.flags = this.flags or 0x40
        } else {
            this.flags = this.flags and 0x40.inv()
        }
    }

    override val isReorderable: Boolean
        get() = true

    /**
     * Resize the widget in view [AppWidgetHostView] host to its width percentage.
     *
     * @param root the root view which is used to calculate the width of the widget.
     * @param host the widget host which hosts the widget view
     * @param immediate force resizing even if the size is already up to date
     */
    fun resizeWidget(root: View, host: AppWidgetHostView, immediate: Boolean) {
        // After a completed resize the size counts as applied and later calls return early unless
        // immediate is true; setDefaultHeight, setWidthPercent and setStartAligned clear it so
        // the next call recomputes.
        if (sizeApplied && !immediate) {
            return
        }

        if (root.width <= 0) {
            reportException(RuntimeException("Root view width is zero. Aborting updating widget size"))
            return
        }

        // Throws IllegalStateException if applyProviderInfo has not yet set positive minimum sizes
        // or the height is not positive.
        check(!(this.minResizeWidth <= 0 || this.minResizeHeight <= 0 || root.width <= 0 || this.height <= 0)) { ("At least one widget dimension is invalid (<= 0): containerWidth=" + root.width +
                ", minResizeWidth=" + this.minResizeWidth +
                ", minResizeHeight=" + this.minResizeHeight +
                ", height=" + this.height) }

        val rootLayoutParams = root.layoutParams as ViewGroup.MarginLayoutParams
        // Adds the current margins back before they are overwritten below, so repeated resizes
        // measure the same full width instead of shrinking each time.
        val containerWidth = root.width + rootLayoutParams.marginStart + rootLayoutParams.marginEnd

        val res = context.resources
        val marginHorizontal = res.getDimensionPixelSize(R.dimen.tile_horizontalMargin)
        val marginHorizontalEnd = res.getDimensionPixelSize(
                R.dimen.tile_horizontalMargin_end_combined)

        // Only alignments 0 and 1 are handled; any other value throws. Negative margins let the
        // root extend past its parent's padding.
        val margins = when (alignment) {
            0 -> 0 to -(marginHorizontalEnd - marginHorizontal)
            1 -> -marginHorizontal to -marginHorizontalEnd
            else -> throw SwitchCaseException(alignment)
        }

        val layoutParams = root.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.marginStart = margins.first
        layoutParams.marginEnd = margins.second
        root.layoutParams = layoutParams

        var drag = (widthPercent.toFloat() / 100f)

        // Example: containerWidth 1000 with margins 0 and -16 gives 1016 minus the horizontal
        // inset.
        val parentWidth = containerWidth - margins.first - margins.second - densityHelper.horizontalInset

        // Example: parentWidth 1000 and widthPercent 30 gives 300; a minResizeWidth of 400 raises it
        // to 400, and one of 1200 is capped at 1000.
        val minWidth = max((parentWidth * drag).toInt(), min(parentWidth, this.minResizeWidth))
        widgetWidth = minWidth
        // Converts px to dp for updateAppWidgetSize, truncating: 630 px at density 3 gives 210.
        val cellWidth = (widgetWidth / getDensity(context)).toInt()
        val cellHeight = (getHeight() / getDensity(context)).toInt()
        // The size update runs later on the main looper, after the layout params below are already
        // set.
        Handler(Looper.getMainLooper()).post(WidgetSizeRunnable(host, cellWidth, cellHeight))

        // Start-aligned widgets grow towards the end, others stay centered
        val gravity = when {
            flags and 0x40 == 0x40 -> Gravity.START
            else -> Gravity.CENTER_HORIZONTAL
        }
        host.layoutParams = FrameLayout.LayoutParams(widgetWidth, getHeight(), gravity)
        sizeApplied = true
    }

    /**
     * Clears the lower flag bits (0x3f), keeping the start-aligned flag.
     */
    fun clearFlags() {
        // Bits 0x40 and above survive.
        flags = flags and 0x3f.inv()
    }



    fun applyProviderInfo(info: AppWidgetProviderInfo) {
        val res = this.context.resources

        minResizeWidth = max(
                info.minResizeWidth,
                res.getDimensionPixelSize(R.dimen.widget_min_resize_width))

        // Unlike the width, which only has a lower bound, the height is kept between the minimum
        // and maximum dimensions.
        setMinResizeHeight(
                clamp(
                        info.minResizeHeight,
                        res.getDimensionPixelSize(R.dimen.widget_min_resize_height),
                        res.getDimensionPixelSize(R.dimen.widget_max_resize_height)))

        minHeight = info.minHeight
    }

    fun hasFlag(flag: Int): Boolean {
        // True only when every bit of flag is set; a flag of 0 always returns true.
        return (flags and flag) == flag
    }

    /**
     * Returns clamped height in pixels, when needed because of an invalid drop or restored height.
     */
    fun clampHeight(rawHeight: Int): Int {
        val maxResizeHeight = context.resources.getDimensionPixelSize(R.dimen.widget_max_resize_height)
        // Before applyProviderInfo runs, minResizeHeight is 0, so only the upper bound applies.
        return clamp(rawHeight, minResizeHeight, maxResizeHeight)
    }

    override fun onRemove(ctx: LauncherContext) {
        showConfirmDialog(R.string.dialog_remove_widget) { _, _ ->
            ctx.itemController.removeItem(this)
        }
    }

    /** Shown in [holder], through which resizing and saving go. */
    fun bindTo(holder: ItemModels.Base) = bindItem(holder)

    /** Stores the alignment and shows the widget with it. */
    fun saveAlignment() {
        appCore.launch(Dispatchers.IO) { appCore.database.widgetStore.updateAlignment(widgetId, alignment) }
        appCore.stateHolder.commit()
    }

    fun saveFlags() {
        appCore.widgetStore.sizeStore.saveFlags(widgetHolder().containerView, flags)
    }

    // The names the resize commands of the settings use.
    var scaledHeight: Int
        get() = getHeight()
        set(value) = setDefaultHeight(value)

    var cellWidth: Int
        get() = widthPercent
        set(value) = setWidthPercent(value)

    var islandStartAligned: Boolean
        get() = hasFlag(0x40)
        set(value) = setStartAligned(value)

    private class WidgetSizeRunnable internal constructor(private val view: AppWidgetHostView,
                                                  private val width: Int,
                                                  private val height: Int) : Runnable {

        override fun run() {
            // Passes the same value as minimum and maximum width and height, with no options
            // bundle.
            view.updateAppWidgetSize(null, width, height, width, height)
        }
    }


    override fun onBind(launcherContext: LauncherContext, row: View, event: ItemEvent, bundle: Bundle?) {
        // Nothing to bind.
    }
}
