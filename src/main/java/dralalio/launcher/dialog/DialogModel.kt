package dralalio.launcher.dialog

abstract class DialogModel {

  var state: DialogType? = null

  abstract fun createPresenter(host: DialogHost): DialogPresenter<*>

  /**
   * Defaults are cancelable and opaque.
   */
  open fun isCancelable(): Boolean = true

  open fun isTransparent(): Boolean = false

  open fun onAttach() = Unit
}
