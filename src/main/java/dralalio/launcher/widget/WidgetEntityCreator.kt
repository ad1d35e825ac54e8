/*
 * Turns a widget provider's info and a grid cell into a stored Widget record. It resolves the
 * label, user serial number, a height span and a unique name, inserts the record, then reads back
 * the id the store allocated. The id must be fetched after insert because the record is built with
 * id 0.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import app.widget.DensityHelper
import common.LabelFormatter
import app.widget.ShortcutHelper
import common.SpanConverter
import dralalio.launcher.core.AppCore
import dralalio.launcher.util.EntityException

class WidgetEntityCreator(app: AppCore) {
    private val context: Context = app.context
    private val labelFormatter: LabelFormatter = app.dbAccess
    private val sizeConverter: DensityHelper = app.densityHelper
    private val widgetStore: WidgetDataSource = app.database.widgetStore
    private val nameAllocator: ShortcutHelper = ShortcutHelper(app)

    fun createWidget(
        info: AppWidgetProviderInfo,
        appWidgetId: Int,
        cellX: Int,
        cellY: Int,
    ): Widget {
        // A provider-less info fails here before anything is inserted.
        val provider = info.provider ?: throw EntityException("provider null")
        val label = labelFormatter.formatLabel(info.loadLabel(context.packageManager), info.profile)
        val packageName = provider.packageName
        val className = provider.className
        val serialNumber = labelFormatter.getSerialNumber(info.profile)
        // Converts the provider's minimum height from pixels to dp and divides by one cell's dp
        // height, giving the height measured in cells.
        val span = sizeConverter.pxToDp(info.minHeight) / sizeConverter.cellDp
        val spans = SpanConverter.toSpans(span)
        val name = nameAllocator.allocateName(label)
        val created = System.currentTimeMillis()

        // The cell coordinates are stored in parentId and posIndex, and the width is always the
        // full 100 percent.
        val widget = Widget(
            id = 0,
            packageName = packageName,
            className = className,
            serialNumber = serialNumber,
            created = created,
            appWidgetId = appWidgetId,
            label = label,
            name = name,
            widthPercent = 100,
            heightDp = spans,
            parentId = cellX,
            posIndex = cellY,
        )

        widgetStore.insert(widget)
        // The new row is found again by the widget's key; if no id comes back, EntityException is
        // thrown even though the insert already happened.
        val allocatedId = widgetStore.getIdFor(widget.key)
            ?: throw EntityException("No id allocated")

        // The id is written onto the same object that was inserted, so callers receive the widget
        // with its stored id.
        widget.id = allocatedId
        return widget
    }
}
