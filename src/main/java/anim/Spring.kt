package anim

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/** A spring that carries one property of a view to its final position. */
class Spring(view: View, property: DynamicAnimation.ViewProperty) {
    val animation: SpringAnimation = SpringAnimation(view, property).setSpring(
        SpringForce()
            .setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY)
            .setStiffness(SpringForce.STIFFNESS_MEDIUM)
    )

    fun setFinalPosition(position: Float) {
        animation.spring.finalPosition = position
    }

    /** Starts the spring; a spring that is already running keeps running. */
    fun start() = animation.start()
}
