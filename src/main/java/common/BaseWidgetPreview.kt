package common

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.widget.BaseItem
import app.widget.ItemModels
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.Job

/**
 * Holder of a row that shows a widget preview image with its label. The preview is loaded in the
 * background; a new load cancels the one still running for this row.
 */
open class BaseWidgetPreview(
        launcher: LauncherContext,
        spec: BaseItem?,
        view: View,
        private val clipEnabled: Boolean
) : ItemModels.Base(launcher, spec, view) {
    val imageView: ImageView = view.findViewById(R.id.preview_image_view)
    private val labelView: TextView = view.findViewById(R.id.label_text_view)

    override fun isClipEnabled(): Boolean = clipEnabled

    /** Keeps [job] as the row's running preview load, cancelling the one before. */
    fun attachJob(job: Job) {
        this.job?.cancel()
        this.job = job
    }

    fun bindPreview(label: CharSequence?, preview: Drawable?) {
        labelView.text = label
        imageView.setImageDrawable(preview)
    }

    fun updatePreview(label: CharSequence?, preview: Drawable?) = bindPreview(label, preview)

    fun setPreview(label: CharSequence, preview: Drawable?) = bindPreview(label, preview)
}
