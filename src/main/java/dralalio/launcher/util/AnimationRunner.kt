package dralalio.launcher.util

import android.app.ActivityOptions
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import kotlin.time.Duration

/**
 * A value animation from 0 to 1 that hands its progress to the added updates; the companion holds
 * the shared view animations.
 */
class AnimationRunner(durationMs: Int) {
    private var duration: Long = durationMs.toLong()
    private var interpolator: TimeInterpolator? = null
    private val updates = ArrayList<(Float) -> Unit>()
    private var onFinish: (() -> Unit)? = null

    constructor(duration: Duration, interpolator: Interpolator) : this(0) {
        this.duration = duration.inWholeMilliseconds
        this.interpolator = interpolator
    }

    fun addAnimation(update: (Float) -> Unit): AnimationRunner = apply { updates += update }

    fun setOnAnimationFinish(block: () -> Unit): AnimationRunner = apply { onFinish = block }

    fun start(): ValueAnimator = ValueAnimator.ofFloat(0f, 1f).also { animator ->
        animator.duration = duration
        interpolator?.let { animator.interpolator = it }
        animator.addUpdateListener { a -> updates.forEach { it(a.animatedValue as Float) } }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onFinish?.invoke()
            }
        })
        animator.start()
    }

    companion object {

    /** Options that open an activity revealed from [view]'s bounds; null for a view not laid out. */
    fun getSceneBundle(view: View?): Bundle? {
        if (view == null || view.width == 0 || view.height == 0) return null
        return ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.width, view.height).toBundle()
    }

    /** Options that fade an activity in. */
    fun getDefaultBundle(context: Context): Bundle =
        ActivityOptions.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out).toBundle()

    /** getSceneBundle under the name the notification code uses. */
    fun optionsFor(view: View?): Bundle? = getSceneBundle(view)

    /** getDefaultBundle under the name the notification code uses. */
    fun defaultOptions(context: Context): Bundle = getDefaultBundle(context)

    /** Fades [view] in to full opacity. */
    fun animateAlpha(view: View): ViewPropertyAnimator = Interpolators.animate(view)

    /**
     * Calls [onEnd] once, after all [springs] have ended; its argument tells whether any was
     * cancelled. The springs start on the next main-thread turn, so final positions set right after
     * this call are in place when they start.
     */
    fun runTogether(onEnd: (cancelled: Boolean) -> Unit, vararg springs: anim.Spring) {
        var remaining = springs.size
        var anyCancelled = false
        springs.forEach { spring ->
            spring.animation.addEndListener(object : androidx.dynamicanimation.animation.DynamicAnimation.OnAnimationEndListener {
                override fun onAnimationEnd(
                    animation: androidx.dynamicanimation.animation.DynamicAnimation<*>?,
                    canceled: Boolean, value: Float, velocity: Float
                ) {
                    animation?.removeEndListener(this)
                    anyCancelled = anyCancelled || canceled
                    if (--remaining == 0) onEnd(anyCancelled)
                }
            })
        }
        android.os.Handler(android.os.Looper.getMainLooper()).post { springs.forEach { it.start() } }
    }

    }

    object Interpolators {
        private val decelerateInterpolator = DecelerateInterpolator()

        /** The interpolator of the launcher's timed animations. */
        fun interpolator(): Interpolator = decelerateInterpolator

        /** Launch options revealing an activity from [view] (getSceneBundle). */
        fun decelerate(view: View?): Bundle? = getSceneBundle(view)

        /** Launch options revealing a shortcut from [view], empty options without a view. */
        fun getOptions(view: View?): Bundle = getSceneBundle(view) ?: Bundle()

        /** Launch options fading an activity in (getDefaultBundle). */
        fun decelerate(context: Context): Bundle = getDefaultBundle(context)

        /** Animates [view] to full opacity over [duration] ms; callers chain further properties. */
        fun animate(view: View, duration: Long = 300L): ViewPropertyAnimator =
            view.animate().alpha(1f).setDuration(duration).setInterpolator(decelerateInterpolator)

        /** Fades the dim layer of a dialog in. */
        fun fadeIn(view: View): ViewPropertyAnimator = animate(view, 200L)

        /** Fades the dim layer of a closing dialog out. */
        fun animateDismiss(view: View): ViewPropertyAnimator = fadeOut(view, 150L)

        /** Animates [view] to transparent. */
        fun fadeOut(view: View, duration: Long = 200L): ViewPropertyAnimator =
            view.animate().alpha(0f).setDuration(duration).setInterpolator(decelerateInterpolator)
    }
}
