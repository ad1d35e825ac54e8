/*
 * Draws a translucent dark rounded rectangle that, over 300 ms, shrinks from the view's full size
 * into the target bounds while its corners round and it fades. When the animator ends, the view
 * fades out over 150 ms and then removes itself. show adds the view full-size to the home
 * activity's dialog root and only then starts the animator, so width and height are known while
 * drawing.
 */
package dralalio.launcher.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup

/**
 * Shape that shrinks from the whole screen into the bounds the closing app was opened from, then
 * fades out and removes itself.
 */
class CloseAppAnimationView(context: Context, private val target: Rect) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0x99, 0, 0, 0) }
    private val current = RectF()
    private val animator = ValueAnimator.ofFloat(0f, 1f)
    private var progress = 0f

    init {
        animator.duration = 300L
        animator.addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                dismiss(immediate = false)
            }
        })
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // Each edge moves linearly from the view's edge to the target's: at progress 0.5 in a
        // 1000-pixel-wide view with target left 200 and right 600, left is 100 and right is 1000 +
        // (600 - 1000) * 0.5 = 800.
        current.set(target.left * progress, target.top * progress,
                w + (target.right - w) * progress, h + (target.bottom - h) * progress)
        paint.alpha = (0x99 * (1f - progress)).toInt()
        val radius = minOf(current.width(), current.height()) / 2f * progress
        canvas.drawRoundRect(current, radius, radius, paint)
    }

    /** Removes the view; unless [immediate], it fades out first. */
    fun dismiss(immediate: Boolean) {
        // Listeners go first because cancel reports the end to them, which would call dismiss
        // again.
        animator.removeAllListeners()
        animator.cancel()
        val parent = parent as? ViewGroup ?: return
        if (immediate) {
            parent.removeView(this)
        } else {
            animate().alpha(0f).setDuration(150L).withEndAction { parent.removeView(this) }.start()
        }
    }

    companion object {
        fun show(activity: HomeActivity, data: ActivityIntents.CloseAppData) {
            val view = CloseAppAnimationView(activity, data.targetBounds)
            activity.dialogRootView.addView(view, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            view.animator.start()
        }
    }
}
