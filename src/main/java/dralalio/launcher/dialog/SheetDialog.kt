/*
 * Provides an abstract base for bottom-sheet dialogs that adds a dim view and a sheet root to the
 * host container during construction and drives the sheet with a BottomSheetBehavior that starts
 * hidden. The first global layout of the sheet container applies window insets and moves the sheet
 * to expanded or collapsed. The behavior callback maps the slide offset onto the dim alpha and
 * dismisses once the sheet is hidden. onDestroy sets dismissing so no later inset pass reopens the
 * sheet, and the views are removed through ViewAnimations.runWhenHidden.
 */
package dralalio.launcher.dialog

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import dralalio.launcher.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.widget.ViewAnimations

abstract class SheetDialog<DM : DialogModel>(
    host: DialogHost,
    model: DM,
    private val layoutRes: Int
) : BaseDialog<DM>(host, model), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Must be initialized before sheetRoot, whose block adds it to the container first so it sits
     * beneath the sheet.
     */
    val dimView = layoutInflater.inflate(R.layout.dialog_background_dimm, host.container, false) as DialogDismissView

    private val sheetRoot = (layoutInflater.inflate(R.layout.dialog_sheet_root, host.container, false) as ViewGroup).also {
        host.container.addView(dimView)
        host.container.addView(it)
        dimView.alpha = 0f
        // A click on the root itself dismisses the dialog.
        it.setOnClickListener { dismiss() }
    }

    /**
     * Runs during construction, so an override in a subclass sees that subclass's own properties
     * still uninitialized.
     */
    val sheetContainer = createSheetContainer()

    private val behavior = BottomSheetBehavior.from(sheetContainer).apply {
        // Starting hidden lets the first state sync slide the sheet in.
        state = BottomSheetBehavior.STATE_HIDDEN
        addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                this@SheetDialog.onSheetSlide(bottomSheet, slideOffset)
                // The offset runs from -1 (hidden) to 0 (collapsed); -0.25 gives an alpha of 0.75,
                // and at or above collapsed the dim stays at 1.
                dimView.alpha = if (slideOffset < 0) 1 + slideOffset else 1f
            }

            override fun onStateChanged(view: View, newState: Int) {
                this@SheetDialog.onSheetStateChanged(view, newState)

                // Only during the opening, settling promotes both views to hardware layers; any
                // other state ends the opening.
                if (shown) {
                    if (newState == BottomSheetBehavior.STATE_SETTLING) {
                        sheetContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        dimView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    } else {
                        finishShowAnimation()
                    }
                }
            }
        })
    }

    /**
     * Stays true until finishShowAnimation runs, so layer changes apply only to the first open.
     */
    private var shown = true
    private var dismissing = false

    init {
        sheetContainer.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    protected open fun onSheetStateChanged(view: View, newState: Int) {
        // Dragging the sheet fully down ends the dialog.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dismiss()
        }
    }

    protected open fun onSheetSlide(view: View, slideOffset: Float) {}

    protected open fun finishShowAnimation() {
        sheetContainer.setLayerType(View.LAYER_TYPE_NONE, null)
        dimView.setLayerType(View.LAYER_TYPE_NONE, null)
        shown = false
    }

    @SuppressLint("SwitchIntDef")
    private fun syncSheetState(animate: Boolean) {
        // Once onDestroy has run, no sync may move a closing sheet back up.
        if (!dismissing) {
            when (behavior.state) {
                // animate chooses expanded rather than collapsed as the target.
                BottomSheetBehavior.STATE_SETTLING, BottomSheetBehavior.STATE_HIDDEN -> behavior.state =
                    if (animate) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED

                BottomSheetBehavior.STATE_EXPANDED -> {
                    // Sets the dim directly, since an already expanded sheet may get no slide
                    // callback.
                    dimView.alpha = 1f
                }
            }
        }
    }

    final override fun onGlobalLayout() {
        // Removed at once so the inset setup runs only on the first layout.
        sheetContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)

        ViewAnimations.applyWindowInsets(sheetRoot) { v, insets, padding, margin ->

            v.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                // With a base margin of 0 and a top inset of 24, the top margin becomes 24.
                topMargin = margin.top + insets.systemWindowInsetTop
            }

            syncSheetState(
                animate = shouldPadBottom()
            )
        }

        // Subclasses can move the bottom padding to another view via getBottomInsetView.
        ViewAnimations.applyWindowInsets(getBottomInsetView()) { v, insets, padding, margin ->
            v.updatePadding(
                bottom = padding.bottom + insets.systemWindowInsetBottom
            )
        }
    }

    protected open fun getBottomInsetView(): View = sheetContainer

    protected open fun shouldPadBottom(): Boolean = true

    protected open fun removeSheetViews() {
        host.container.removeView(sheetRoot)
        host.container.removeView(dimView)
    }

    final override val container: ViewGroup
        get() = sheetRoot

    override fun onDestroy() {
        super.onDestroy()
        // Set before runWhenHidden so that any later inset pass skips syncSheetState.
        dismissing = true
        ViewAnimations.runWhenHidden(behavior) {
            removeSheetViews()
        }
    }

    /**
     * The observer's same-model branch calls createView, which does nothing for sheets.
     */
    override fun createView() {}

    override fun getLayoutRes(): Int = layoutRes
}
