package dralalio.launcher.ui

import dralalio.launcher.core.HomeStateHolder

/**
 * The home activity's end of the hub's [HomeStateHolder]: while attached, a commit or refresh
 * reaches the home screen's presenter and a toolbar request redraws its toolbar.
 */
class StateHolder {
    private var hub: HomeStateHolder? = null
    private var listener: HomeStateHolder.Listener? = null
    private var toolbarListener: (() -> Unit)? = null

    fun attach(hub: HomeStateHolder, onStateChanged: (reload: Boolean) -> Unit, onToolbar: () -> Unit) {
        detach()
        this.hub = hub
        listener = HomeStateHolder.Listener(onStateChanged).also { hub.addListener(it) }
        toolbarListener = onToolbar.also { hub.eventBus.addToolbarListener(it) }
    }

    fun detach() {
        listener?.let { hub?.removeListener(it) }
        toolbarListener?.let { hub?.eventBus?.removeToolbarListener(it) }
        hub = null
        listener = null
        toolbarListener = null
    }
}
