package common

import android.content.Context
import android.view.GestureDetector

/** Gesture detector of the launcher's touch handlers. */
class GestureHelper(context: Context, listener: GestureDetector.OnGestureListener) :
    GestureDetector(context, listener) {

    fun setLongPressEnabled(enabled: Boolean) {
        setIsLongpressEnabled(enabled)
    }
}
