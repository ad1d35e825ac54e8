package common

import dralalio.launcher.settings.SettingsView

/** Shows one settings page in the settings screen's root view. */
abstract class DialogPresenter(protected val view: SettingsView, val dialog: Dialog) {
    /** Builds the model and the presenter of one kind of page. */
    interface Factory {
        fun createModel(host: DialogModel.Host): DialogModel

        fun createPresenter(view: SettingsView, dialog: Dialog): DialogPresenter
    }

    /** A page: its factory and its model. */
    class Dialog(val factory: Factory, val model: DialogModel)

    /** Puts the page on screen. */
    abstract fun show()

    /** The screen became visible: the page is shown with current values. */
    abstract fun start()

    /** Takes the page off screen for good. */
    abstract fun destroy()

    /** True when the page used the back press itself. */
    open fun onBackPressed(): Boolean = false
}
