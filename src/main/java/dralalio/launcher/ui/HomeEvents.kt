package dralalio.launcher.ui

import common.DialogState
import common.SectionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Requests to the home screen from the rest of the launcher, collected by the home activity. */
class HomeEvents {
    private val stateFlow = MutableStateFlow(false)
    private val scrollFlow = MutableSharedFlow<SectionState>(extraBufferCapacity = 16)
    private val settingsFlow = MutableSharedFlow<DialogState>(extraBufferCapacity = 4)

    /** Whether the home gestures are hidden. */
    val state: StateFlow<Boolean> get() = stateFlow
    val scroll: Flow<SectionState> get() = scrollFlow
    val settings: Flow<DialogState> get() = settingsFlow

    fun setGesturesHidden(hidden: Boolean) {
        stateFlow.value = hidden
    }

    fun emit(event: SectionState) {
        scrollFlow.tryEmit(event)
    }

    fun emitSettings(state: DialogState) {
        settingsFlow.tryEmit(state)
    }

    /** A double tap on the fast-scroll bar takes the list back to its top. */
    fun onTap() = emit(SectionState.SCROLL_TO_TOP)
}
