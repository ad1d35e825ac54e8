/*
 * A sheet dialog whose body is a vertical list, with an optional header title and badge. The title
 * is shown only when non-empty, otherwise the header text is hidden. When the layout has a header
 * view, every scroll updates its selected state, so it can be styled differently while the list is
 * scrolled away from the top.
 */
package dralalio.launcher.dialog

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.util.ViewUtils

open class RecyclerDialog<Model : DialogModel>(
  host: DialogHost,
  model: Model,
  title: CharSequence,
  proBadged: Boolean
) : SheetDialog<Model>(host, model, R.layout.dialog_sheet_recycler_view) {

  /**
   * A titleRes of 0 becomes an empty title, which hides the header text, e.g. the defaults give no
   * title and no badge.
   */
  constructor(host: DialogHost, model: Model, @StringRes titleRes: Int = 0, proBadged: Boolean = false) :
      this(host, model, if (titleRes != 0) host.activity.getString(titleRes) else "", proBadged)

  private val headerText = sheetContainer.findViewById<TextView>(R.id.header_text_view)
  private val recyclerView = sheetContainer.findViewById<RecyclerView>(R.id.recycler_view)
  /**
   * Both this and the badge may be missing from the layout, so they are used only after null
   * checks.
   */
  private val headerView = sheetContainer.findViewById<View>(R.id.header_view)
  private val proBadge = sheetContainer.findViewById<View>(R.id.pro_badge)

  init {
    val bottomButton = sheetContainer.findViewById<TextView>(R.id.bottom_button)
    recyclerView.layoutManager = LinearLayoutManager(activity)
    if (title.isNotEmpty()) {
      headerText.isVisible = true
      headerText.text = title
    } else headerText.isGone = true
    // The scroll listener is attached only if a header exists to update.
    if (headerView != null) {
      recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          updateHeaderState()
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) = Unit
      })
    }
    // Without a badge view, proBadged has no effect.
    if (proBadge != null) ViewUtils.setVisible(proBadge, proBadged)
  }

  // Marks the header as selected while the list is scrolled away from its top
  private fun updateHeaderState() {
    // canScrollVertically(-1) is true when there is content above the visible part, so the header
    // is selected whenever the first row is not at the top.
    headerView?.isSelected = recyclerView.canScrollVertically(-1)
  }

  override fun shouldPadBottom(): Boolean = false

  /**
   * The list itself receives the bottom inset, matching shouldPadBottom returning false.
   */
  override fun getBottomInsetView(): View {
    return recyclerView
  }

  protected fun getRecyclerView() = recyclerView
}
