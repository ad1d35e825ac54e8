package dralalio.launcher.dialog

abstract class DialogModel {

  /** The type of host that shows this model, set by the first host that shows it. */
  var hostType: DialogType? = null

  abstract fun createPresenter(host: DialogHost): DialogPresenter<*>

  /**
   * Defaults are cancelable and opaque.
   */
  open fun isCancelable(): Boolean = true

  open val cancelable: Boolean
    get() = isCancelable()

  /** Whether DialogManager.dismissIfCancelable removes this model. */
  open val autoDismiss: Boolean = false

  open fun isTransparent(): Boolean = false

  open fun onDetach() = Unit
}
