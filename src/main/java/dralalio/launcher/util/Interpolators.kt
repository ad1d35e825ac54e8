package dralalio.launcher.util

import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

/** Interpolators of the launcher's view animations. */
object Interpolators {
    private val show = DecelerateInterpolator(2f)
    private val hide = AccelerateInterpolator(2f)
    private val default = FastOutSlowInInterpolator()

    /** For views that come in: fast start, gentle stop. */
    fun showInterpolator(): Interpolator = show

    /** For views that leave: gentle start, fast end. */
    fun hideInterpolator(): Interpolator = hide

    fun defaultInterpolator(): Interpolator = default
}
