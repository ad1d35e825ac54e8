/*
 * Keeps at most one current DialogModel in a LiveData and turns its changes into presenter changes
 * on observing DialogHosts. The show and setCurrentDialog paths call onDetach on the outgoing
 * model before storing the new one, while the dismiss paths clear the value only after checking
 * identity and cancelability. Back presses go through the same dismiss path with byUser set. The
 * observer built in observeHost destroys, reuses or creates the host's presenter depending on the
 * host's lifecycle and on whether the model changed. tryShow binds a model to the first host type
 * that shows it.
 */
package dralalio.launcher.dialog

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import common.BackPressHandler

class DialogManager(private val context: Context) : BackPressHandler {

    private val currentDialog = MutableLiveData<DialogModel>()

    val hasDialog: Boolean
        get() = currentDialog.value != null

    // NOTE model can be null
    fun dismissDialog(model: DialogModel?, byUser: Boolean): Boolean {
        // Returns false when nothing is shown.
        return currentDialog.value?.let { current ->
            when {
                // A named model only dismisses itself if it is still the current one, so a stale
                // model cannot close a newer dialog.
                model != null && model != current -> false
                // Only user-driven dismissal respects cancelable; calls with byUser false always
                // clear the current dialog.
                byUser && !current.cancelable -> false
                else -> {
                    // onDetach runs while the model is still current, before the value is cleared.
                    currentDialog.value?.onDetach()
                    currentDialog.setOrPostValue(null)
                    true
                }
            }
        } ?: false
    }

    fun dismissCurrent(byUser: Boolean): Boolean = dismissDialog(null, byUser)
    /**
     * Yields false when there was no dialog or it was not cancelable.
     */
    override fun handleBackPress(): Boolean = dismissCurrent(byUser = true)

    fun getCurrentDialog(): DialogModel? = currentDialog.value

    /** True while a dialog is shown. */
    val isShown: Boolean
        get() = hasDialog

    fun dismissIfCancelable() {
        // Checks the model's autoDismiss flag, and because byUser is false, cancelable is not
        // consulted.
        currentDialog.value?.let { current ->
            if (current.autoDismiss) {
                dismissCurrent(byUser = false)
            }
        }
    }

    fun observeHost(host: DialogHost) {
        // The host is the lifecycle owner, so LiveData redelivers the latest model whenever the
        // host becomes active again.
        currentDialog.observe(host, Observer { model ->

            if (model != null) {
                val presenter = host.getPresenter()
                when {
                    // A host below STARTED drops its presenter instead of showing anything.
                    !host.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) -> {
                        presenter?.onDestroy()
                        host.setPresenter(null)
                    }

                    presenter != null -> {
                        when {
                            // A different model replaces the old presenter through tryShow.
                            presenter.model != model -> {
                                presenter.onDestroy()

                                tryShow(host, model)
                            }
                            else -> {
                                // The same model redelivered keeps its presenter and only rebuilds
                                // the view.
                                presenter.createView()
                            }
                        }
                    }

                    else -> {
                        tryShow(host, model)
                    }
                }
            } else {
                // A null value means the dialog was dismissed, so the host's presenter is torn
                // down.
                val presenter = host.getPresenter()
                presenter?.onDestroy()
                host.setPresenter(null)
            }
        })
    }

    private fun tryShow(host: DialogHost, model: DialogModel) {
        // For example, a model with a null hostType shown on a host of type A becomes bound to A;
        // a later host of type B then skips it, and a NONE host never shows anything.
        val modelType = model.hostType
        val hostType = host.dialogType
        when {
            hostType == DialogType.NONE -> {}
            modelType != null && modelType != hostType -> {}
            else -> {
                model.hostType = hostType
                host.setPresenter(model.createPresenter(host))
            }
        }
    }

    fun setCurrentDialog(model: DialogModel) {
        // The outgoing model gets onDetach before it is replaced.
        currentDialog.value?.onDetach()
        currentDialog.setOrPostValue(model)
    }

    fun show(builder: DialogConfig.DialogBuilder.() -> Unit) = showDialog(builder = builder)

    /** Shows [model] as the current dialog. */
    fun show(model: DialogModel) = setCurrentDialog(model)

    /**
     * Shows the folder [folder] (a stored shortcut of type 3): its label and the apps its entries
     * open, one per line; the positive button opens the first entry. [anchor] is the tapped view.
     */
    fun showFolder(folder: dralalio.launcher.shortcut.ShortcutInfo2, anchor: android.view.View) {
        // Each entry is labelled by its resolved activity, falling back to the intent's URI string
        // when nothing resolves.
        val packageManager = context.packageManager
        val entries = folder.getIntents()
        val labels = entries.map { intent ->
            intent.resolveActivityInfo(packageManager, 0)?.loadLabel(packageManager) ?: intent.toUri(0)
        }
        showDialog {
            // The title is required.
            setTitle(folder.label)
            setMessage(labels.joinToString("\n"))
            // Without entries, no positive button is added.
            if (entries.isNotEmpty()) setPositiveButton(android.R.string.ok) { _, _ ->
                common.ActivityStarter.startActivity(anchor.context, entries.first(), null)
            }
        }
    }

    fun showDialog(cancelable: Boolean = true, builder: DialogConfig.DialogBuilder.() -> Unit) {
        // cancelable is set inside the block before the caller's builder runs, so the builder can
        // still override it.
        val config = DialogConfig(context, cancelable) { this.cancelable = cancelable; builder() }
        setCurrentDialog(config)
    }
}
