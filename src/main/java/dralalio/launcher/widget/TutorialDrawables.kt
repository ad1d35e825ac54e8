package dralalio.launcher.widget

import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import common.TutorialDrawable

/** Registers [callback] for the start and end of the tutorial animation. */
fun TutorialDrawable.addAnimationCallback(callback: Animatable2Compat.AnimationCallback) =
        registerAnimationCallback(callback)
