/*
 * A selectable list sheet configured by a DialogControls model. The adapter gets the model's items
 * only after the show animation finishes. When the sheet views are removed, the model's selection
 * callback receives the selected ids, unless a reload is still pending.
 */
package dralalio.launcher.dialog

import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import dralalio.launcher.R

class SelectableItemDialog<ItemId>(
  host: DialogHost,
  controls: DialogControls<ItemId>
) : RecyclerDialog<DialogControls<ItemId>>(host, controls, controls.titleRes, controls.showProBadge) {

  /**
   * Copied from the model and cleared by any selection, which lets the callback fire at teardown.
   */
  private var pendingReload = controls.reloadPending
  private val iconView = sheetContainer.findViewById<ImageView>(R.id.small_image_view)
  private val adapter = SelectionAdapter<ItemId>(
    controls.initialSelection,
    {
      pendingReload = false
      if (controls.dismissOnSelect) {
        dismiss()
      }
    },
    { dismiss() },
    launcher
  )

  init {
    val iconDrawable = controls.icon
    if (iconDrawable != null) {
      iconView.isVisible = true
      if (!controls.tintIcon) {
        // With tinting off, the layout's tint is cleared so the drawable keeps its own colours.
        iconView.imageTintList = null
      }
      iconView.setImageDrawable(iconDrawable)
    } else {
      iconView.isGone = true
    }
    // The line under the title, e.g. why the options may not take effect.
    if (controls.summaryRes != 0) sheetContainer.findViewById<TextView>(R.id.summary_text_view).apply { isVisible = true; setText(controls.summaryRes) }
    getRecyclerView().adapter = adapter
  }

  override fun finishShowAnimation() {
    super.finishShowAnimation()
    // An empty item list leaves the adapter unchanged.
    if (!model.items.isEmpty()) {
      adapter.setItems(model.items)
    }
  }

  override fun removeSheetViews() {
    super.removeSheetViews()
    if (!pendingReload) {
      val callback = model.selectionCallback
      // The callback may be null, in which case nothing is reported.
      callback?.invoke(adapter.selectedIds)
    }
  }
}
