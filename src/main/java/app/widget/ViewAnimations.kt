package app.widget

import android.graphics.Rect
import android.view.View
import android.view.ViewPropertyAnimator

object ViewAnimations {
    /** The view properties the item springs animate. */
    val Alpha: androidx.dynamicanimation.animation.DynamicAnimation.ViewProperty =
        androidx.dynamicanimation.animation.DynamicAnimation.ALPHA
    val TranslationX: androidx.dynamicanimation.animation.DynamicAnimation.ViewProperty =
        androidx.dynamicanimation.animation.DynamicAnimation.TRANSLATION_X
    val TranslationY: androidx.dynamicanimation.animation.DynamicAnimation.ViewProperty =
        androidx.dynamicanimation.animation.DynamicAnimation.TRANSLATION_Y

    /** Fades the view in from transparent; the caller may delay, then starts it. */
    fun animate(view: View): ViewPropertyAnimator {
        view.alpha = 0f
        return view.animate().alpha(1f)
    }

    /** An animator that fades [view] in; it starts on the next frame unless started earlier. */
    fun fadeIn(view: View): ViewPropertyAnimator = view.animate().alpha(1f).setDuration(250L)

    /**
     * Calls [block] with every window inset the view receives, together with the padding and the
     * margins the view had before any inset was applied (dialog part).
     */
    fun applyWindowInsets(view: View, block: (View, android.view.WindowInsets, Rect, Rect) -> Unit) {
        val padding = Rect(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
        val margin = (view.layoutParams as? android.view.ViewGroup.MarginLayoutParams)
            ?.let { Rect(it.leftMargin, it.topMargin, it.rightMargin, it.bottomMargin) } ?: Rect()
        view.setOnApplyWindowInsetsListener { v, insets ->
            block(v, insets, padding, margin)
            insets
        }
        if (view.isAttachedToWindow) view.requestApplyInsets()
        else view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }

    /** Hides the sheet of [behavior] and runs [action] once it is hidden (dialog part). */
    fun runWhenHidden(behavior: com.google.android.material.bottomsheet.BottomSheetBehavior<*>, action: () -> Unit) {
        val hidden = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
        if (behavior.state == hidden) {
            action()
            return
        }
        var done = false
        val callback = object : com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == hidden && !done) {
                    done = true
                    behavior.removeBottomSheetCallback(this)
                    action()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
        }
        behavior.addBottomSheetCallback(callback)
        behavior.isHideable = true
        behavior.state = hidden
        // A sheet that was never laid out is hidden at once, without a callback.
        if (behavior.state == hidden && !done) {
            done = true
            behavior.removeBottomSheetCallback(callback)
            action()
        }
    }

    /** The view's bounds on screen, given to a launched activity as its source bounds. */
    fun getSourceBounds(view: View): Rect {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }
}
