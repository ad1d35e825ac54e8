package anim

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import java.util.WeakHashMap

private val springs = WeakHashMap<View, MutableMap<DynamicAnimation.ViewProperty, Spring>>()

/**
 * The spring of [property] on this view. A view has one spring per property, so asking again
 * returns the spring already made (running or not).
 */
fun View.createSpring(property: DynamicAnimation.ViewProperty): Spring =
    springs.getOrPut(this) { HashMap() }.getOrPut(property) { Spring(this, property) }
