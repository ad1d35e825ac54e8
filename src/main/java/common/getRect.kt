package common

import android.graphics.Rect
import android.view.View

/** The view's bounds on screen, as a launch source bounds. */
fun getRect(view: View): Rect {
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
}
