package common

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

/** An animated tutorial picture (an animated vector). */
typealias TutorialDrawable = AnimatedVectorDrawableCompat
