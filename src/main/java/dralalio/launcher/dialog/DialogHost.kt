/*
 * Lets presenters such as BaseDialog reach the activity and the container view they inflate into.
 * It also holds the one presenter currently shown through a getter and setter pair.
 */
package dralalio.launcher.dialog

import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.LifecycleOwner
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.BaseActivity

/** A screen that shows the dialogs of [DialogManager] in its [containerView]. */
interface DialogHost : LifecycleOwner {
    val launcherContext: LauncherContext
    val activity: BaseActivity
    val inputMethodManager: InputMethodManager
    val dialogType: DialogType
    val containerView: ViewGroup
    /**
     * Returns containerView unless an implementation overrides it.
     */
    val container: ViewGroup
        get() = containerView

    fun getPresenter(): DialogPresenter<*>?
    fun setPresenter(presenter: DialogPresenter<*>?)
}
