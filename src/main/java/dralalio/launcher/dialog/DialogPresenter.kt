/*
 * Base presenter that ties a dialog model to its host, takes the launcher context and activity
 * from that host, and registers itself with the density helper as soon as it is built. Subclasses
 * build their views in createView, and onDestroy must run to cancel the main-thread coroutine
 * scope and remove that listener.
 */
package dralalio.launcher.dialog

import android.view.View
import android.view.inputmethod.InputMethodManager
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.BaseActivity
import app.widget.DensityHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class DialogPresenter<DM : DialogModel>(
  val host: DialogHost, val model: DM
) : DensityHelper.Listener {

  val scope: CoroutineScope = MainScope()
  val launcher: LauncherContext = host.launcherContext
  val activity: BaseActivity = host.activity

  init {
    launcher.densityHelper.attach(this, false)
  }

  abstract fun createView()

  override fun touchDownX(helper: DensityHelper) = Unit

  open fun onDestroy() {
    scope.cancel()
    launcher.densityHelper.removeListener(this)
  }

  fun dismiss() {
    launcher.dialogManager.dismissDialog(model, false)
  }

  fun focusAndShowKeyboard(view: View) {
    view.requestFocus()
    host.inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    // After the keyboard is shown, losing focus hides it again through the view's own window
    // token.
    view.setOnFocusChangeListener { v, hasFocus ->
      if (!hasFocus) {
        host.inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
      }
    }
  }
}
