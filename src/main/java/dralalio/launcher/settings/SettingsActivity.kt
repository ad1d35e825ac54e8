/*
 * Shows the settings screen as a series of dialog pages, starting from a root dialog whose factory
 * and model come from the view model. Only one page presenter is alive at a time: showDialog
 * destroys the current one before building the next, and onDestroy destroys the last. onStart
 * refreshes purchases and restarts the page presenter so the page reflects current state. Sheet
 * dialogs set through setPresenter trigger a page refresh when closed. Back presses go first to
 * the base class, then to the page presenter, and only then to core navigation.
 */
package dralalio.launcher.settings

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.activity.viewModels
import androidx.core.view.doOnDetach

import common.DialogModel
import common.DialogPresenter

import dralalio.launcher.ui.BaseActivity
import dralalio.launcher.ui.ThemeUtils
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogType
import dralalio.launcher.dialog.SheetDialog

class SettingsActivity : BaseActivity(), SettingsView, SettingsHost {
    override val viewModel by viewModels<SettingsViewModel>()
    private lateinit var presenter: DialogPresenter
    override lateinit var dialogRootView: ViewGroup

    override val dialogType: DialogType
        get() = DialogType.SETTINGS

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeUtils.prepareActivity(this)

        super.onCreate(savedInstanceState)
        setTheme(core.themeSettings.themeResId)
        setContentView(R.layout.settings_activity)
        dialogRootView = findViewById(R.id.dialog_root_view)

        // These flags let the layout extend under the system bars while its insets stay stable.
        window.decorView.systemUiVisibility = (
            window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        )

        val factory = viewModel.rootDialogFactory()
        val model = factory.createModel(DialogModel.Host(this))

        val dialog = DialogPresenter.Dialog(factory, model)
        presenter = factory.createPresenter(this, dialog)
        model.load()
        viewModel.attach(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
        viewModel.detach(this)
    }

    override fun onStart() {
        super.onStart()
        core.purchaseManager.refresh()
        presenter.start()
    }

    override fun showDialog(dialog: DialogPresenter.Dialog) {
        // Destroying first keeps a single live presenter, as onDestroy and handleBackPress only
        // reach the current one.
        presenter.destroy()
        presenter = dialog.factory.createPresenter(this, dialog)
        presenter.show()
    }

    override fun refreshPage() = presenter.start()

    override fun setPresenter(presenter: dralalio.launcher.dialog.DialogPresenter<*>?) {
        val closed = getPresenter()
        super.setPresenter(presenter)
        // A closed dialog may have changed what the page shows (a picked pack or shape, ...); a
        // sheet reports its pick once hidden and its views removed, so the page waits for that.
        if (presenter == null && this::presenter.isInitialized) {
            // post defers the refresh until after the detach callback has returned.
            if (closed is SheetDialog<*>) closed.container.doOnDetach { dialogRootView.post { refreshPage() } } else refreshPage()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom)
    }

    override fun handleBackPress(): Boolean {
        return when {
            super.handleBackPress() -> true
            presenter.onBackPressed() -> true
            else -> false.also {
                core.navigation.onBackUnhandled()
            }
        }
    }
}
