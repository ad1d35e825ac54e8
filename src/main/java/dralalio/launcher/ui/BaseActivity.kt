package dralalio.launcher.ui

import android.os.Bundle
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.DialogPresenter
import dralalio.launcher.dialog.DialogType

/**
 * Activity of the launcher: reaches the hub, hosts the dialogs of the dialog manager in its
 * dialog root view and gives back presses to the dialog first.
 */
abstract class BaseActivity : AppCompatActivity(), DialogHost {

    override val launcherContext: LauncherContext by lazy { LauncherApplication.getOrCreateInstance(this) }

    val core: LauncherContext
        get() = launcherContext

    override val activity: BaseActivity
        get() = this

    override val inputMethodManager: InputMethodManager
        get() = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

    /** The view that dialogs are added to; subclasses name it either way. */
    open val dialogRootView: ViewGroup
        get() = containerView

    override val containerView: ViewGroup
        get() = dialogRootView

    abstract override val dialogType: DialogType

    /** System-UI flags added to the ones the activity sets itself. */
    open fun getExtraSystemUiFlags(): Int = 0

    private var dialogPresenter: DialogPresenter<*>? = null

    override fun getPresenter(): DialogPresenter<*>? = dialogPresenter

    override fun setPresenter(presenter: DialogPresenter<*>?) {
        dialogPresenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launcherContext.dialogManager.observeHost(this)
    }

    override fun onDestroy() {
        dialogPresenter?.onDestroy()
        dialogPresenter = null
        super.onDestroy()
    }

    /** Back first closes a cancelable dialog; answers whether the press was used. */
    open fun handleBackPress(): Boolean = launcherContext.dialogManager.handleBackPress()

    override fun onBackPressed() {
        if (!handleBackPress()) {
            super.onBackPressed()
        }
    }
}
