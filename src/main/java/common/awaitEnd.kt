package common

import android.view.ViewPropertyAnimator
import app.widget.awaitEnd as awaitAnimationEnd

/** Starts the animation and suspends until it ends (see app.widget.awaitEnd). */
suspend fun ViewPropertyAnimator.awaitEnd() = awaitAnimationEnd()
