/*
 * Adds a dimmed backdrop behind a dialog. A dismiss view is inflated and added to the container
 * before the root view is created, and tapping it or finishing an elastic drag dismisses the
 * dialog. The dim starts hidden and fades in after the content's first layout pass. Teardown
 * removes both views from the host container.
 */
package dralalio.launcher.dialog

import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import dralalio.launcher.R
import dralalio.launcher.ui.ElasticDragDismissFrameLayout
import dralalio.launcher.util.AnimationRunner

abstract class DimmedDialog<DM : DialogModel>(
  host: DialogHost,
  model: DM,
  private val layoutRes: Int
) : BaseDialog<DM>(host, model), ViewTreeObserver.OnGlobalLayoutListener,
  ElasticDragDismissFrameLayout.DragListener {

  private val dismissView = (inflater
    .inflate(R.layout.dialog_background_dimm, container, false) as DialogDismissView)
    .also { container.addView(it) }
  private val rootView = createRootView()
  /**
   * If the layout has no view with the dialog id, the whole root serves as the content.
   */
  private val contentView = rootView.findViewById<ViewGroup>(R.id.dialog) ?: rootView
  /**
   * Null when the root is not an elastic drag layout, so drag listening is skipped entirely.
   */
  protected val elasticLayout = rootView as? ElasticDragDismissFrameLayout

  init {
    contentView.viewTreeObserver.addOnGlobalLayoutListener(this)
    dismissView.setOnClickListener { dismiss() }
    elasticLayout?.addDragListener(this)
  }

  override fun onDismiss() = dismiss()

  override fun onDragProgress(rawOffset: Float, rawOffsetPixels: Float, dragProgress: Float, dragVelocity: Float) = Unit

  fun getDismissAnimator(): ViewPropertyAnimator = AnimationRunner.Interpolators.animateDismiss(dismissView)

  override fun onDestroy() {
    super.onDestroy()
    elasticLayout?.removeDragListener(this)
    host.containerView.removeView(rootView)
    host.containerView.removeView(dismissView)
  }

  override fun onGlobalLayout() {
    // The listener is removed on its first call, so the fade-in runs once and not on every later
    // relayout.
    contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    // Alpha is reset to zero first so the fade always starts from fully transparent.
    dismissView.alpha = 0f
    AnimationRunner.Interpolators.fadeIn(dismissView)
  }

  override fun getLayoutRes(): Int {
    return layoutRes
  }

  protected fun getContentView() = contentView

  protected fun getRootView(): ViewGroup {
    return rootView
  }
}
