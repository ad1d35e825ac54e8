/*
 * Fills one widget preview row inflated from home_tile_widget_preview_primary. Two views, an icon
 * and a text, are looked up once and set directly. The remaining text and drawable are passed to
 * BaseWidgetPreview. bind and its alias setPreview fill the row, and clear and its alias reset
 * blank it.
 */
package dralalio.launcher.widget

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import common.BaseWidgetPreview
import app.widget.BaseItem

/**
 * The parent is used only to inflate the layout; attachToRoot is false, so the view is not added
 * to it.
 */
class PrimaryWidgetPreview(launcherContext: LauncherContext, spec: BaseItem, parent: ViewGroup) : BaseWidgetPreview(launcherContext, spec, LayoutInflater.from(parent.context).inflate(R.layout.home_tile_widget_preview_primary, parent, false), false) {
    private val iconImageView: ImageView = view.findViewById(R.id.secondary_icon_image_view)
    private val contentTextView: TextView = view.findViewById(R.id.content_text_view)

    /**
     * Only icon and appName reach this class's views; content and appIcon go to the base class
     * through bindPreview.
     */
    fun bind(content: CharSequence?, appName: CharSequence?, appIcon: Drawable?, icon: Drawable?) {
        iconImageView.setImageDrawable(icon)
        contentTextView.setText(appName)
        super.bindPreview(content, appIcon)
    }

    fun clear() {
        iconImageView.setImageDrawable(null)
        contentTextView.setText("")
        // The base class's part is blanked through updatePreview rather than bindPreview.
        super.updatePreview("", null)
    }

    /** Shows an app's row of the picker: its name, the number of widgets, a preview and the app icon. */
    fun setPreview(label: CharSequence, description: CharSequence, preview: Drawable?, icon: Drawable?) =
            bind(label, description, preview, icon)

    fun reset() = clear()

}
