package dralalio.launcher.ui

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.sign
import kotlin.math.sqrt

/**
 * Frame that lets its content follow an overscroll with growing resistance and springs it back
 * when released.
 */
open class RubberBandLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /** Raw overscroll gathered since the last release, in pixels. */
    private var overscroll = 0f
    private var releaseAnimator: ValueAnimator? = null

    /** Moves the content by [distance] pixels, without resistance. */
    fun setPullDistance(distance: Float) {
        releaseAnimator?.cancel()
        applyOffset(distance)
        if (distance == 0f) overscroll = 0f
    }

    /** Adds unconsumed nested scroll; content moves against it with growing resistance. */
    fun setOverscroll(dy: Int) {
        releaseAnimator?.cancel()
        overscroll -= dy
        applyOffset(resisted(overscroll))
    }

    /** Springs the content back to rest; a fling velocity (pixels per second) shortens the way. */
    fun release(velocity: Float) {
        overscroll = 0f
        val from = contentOffset()
        if (from == 0f) return
        releaseAnimator?.cancel()
        releaseAnimator = ValueAnimator.ofFloat(from, 0f).apply {
            duration = (250L - (abs(velocity) / 40f).toLong()).coerceIn(120L, 250L)
            addUpdateListener { applyOffset(it.animatedValue as Float) }
            start()
        }
    }

    /** Puts the content back at rest at once, e.g. when the screen starts again. */
    fun start() {
        releaseAnimator?.cancel()
        overscroll = 0f
        applyOffset(0f)
    }

    private fun resisted(raw: Float): Float {
        val limit = height.takeIf { it > 0 }?.toFloat() ?: return raw / 2f
        // Square-root easing: the further the pull, the less the content follows.
        return sign(raw) * sqrt(abs(raw) * limit) / 4f
    }

    private fun contentOffset(): Float = if (childCount > 0) getChildAt(0).translationY else 0f

    private fun applyOffset(offset: Float) {
        for (i in 0 until childCount) {
            getChildAt(i).translationY = offset
        }
    }
}
