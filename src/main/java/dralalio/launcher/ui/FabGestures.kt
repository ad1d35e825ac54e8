package dralalio.launcher.ui

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import common.SectionState

/**
 * What the gestures on the home screen's floating button do: a tap opens the search, a long press
 * the settings, an upward swipe the app list.
 */
class FabGestures(private val navigator: HomeNavigator, private val homeEvents: HomeEvents) {

    /** A request to close the home activity, e.g. after the launcher stopped being the home app. */
    class CloseRequest(private val reason: String) {
        fun close(activity: HomeActivity) {
            activity.dismissAll(false, false)
        }

        override fun toString(): String = "CloseRequest($reason)"
    }

    /** A request closes the one activity that receives it first; an activity observing later does not get it. */
    private val eventData = object : MutableLiveData<CloseRequest>() {
        private var pending = false

        override fun setValue(value: CloseRequest?) {
            pending = true
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in CloseRequest>) =
            super.observe(owner) { if (pending) { pending = false; observer.onChanged(it) } }
    }

    val events: LiveData<CloseRequest> get() = eventData

    fun requestClose(reason: String) {
        eventData.value = CloseRequest(reason)
    }

    fun onSingleTap(view: View) {
        navigator.openSearch()
    }

    fun onLongPress(view: View) {
        view.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS)
        homeEvents.emit(SectionState.OPEN_SETTINGS)
    }

    /** Answers whether the swipe was used. */
    fun onSwipeUp(view: View): Boolean {
        homeEvents.emit(SectionState.OPEN_APP_LIST)
        return true
    }
}
