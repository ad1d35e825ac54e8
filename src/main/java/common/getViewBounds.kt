package common

import android.graphics.Rect
import android.view.View

/** The view's bounds in screen coordinates (same as [getScreenBounds]). */
fun View.getViewBounds(): Rect = getScreenBounds()
