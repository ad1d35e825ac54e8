package app.widget

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

/**
 * Calls [listener] whenever [view] receives window insets, with the view's padding and margins as
 * they were when this was set, and asks for the insets now if the view is already attached.
 */
fun setTopInsetListener(view: View, listener: (View, WindowInsets, Rect, Rect) -> Unit) {
    val initialPadding = Rect(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
    val margins = view.layoutParams as? ViewGroup.MarginLayoutParams
    val initialMargin = if (margins == null) Rect() else
        Rect(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin)
    view.setOnApplyWindowInsetsListener { v, insets ->
        listener(v, insets, initialPadding, initialMargin)
        insets
    }
    if (view.isAttachedToWindow) {
        view.requestApplyInsets()
    }
}
