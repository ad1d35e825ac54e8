package common

import android.graphics.Rect
import android.view.View
import app.widget.ViewAnimations

/** The view's bounds on screen. */
fun View.screenBounds(): Rect = ViewAnimations.getSourceBounds(this)
