/*
 * Bridges a ViewPropertyAnimator to a coroutine: end or cancel resumes the caller, and cancelling
 * the coroutine cancels the animation.
 */
package app.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewPropertyAnimator
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Starts the animation and suspends until it ends. Cancelling the coroutine cancels the animation.
 */
suspend fun ViewPropertyAnimator.awaitEnd() {
    suspendCancellableCoroutine<Unit> { cont ->
        cont.invokeOnCancellation { cancel() }
        setListener(object : AnimatorListenerAdapter() {
            // A cancel is followed by an end callback, so this flag keeps the coroutine from
            // resuming twice.
            private var done = false

            override fun onAnimationEnd(animation: Animator) {
                if (done) return
                done = true
                // The view's animator is reused, so the listener is removed before later
                // animations run.
                setListener(null)
                if (cont.isActive) cont.resume(Unit)
            }

            override fun onAnimationCancel(animation: Animator) = onAnimationEnd(animation)
        })
        start()
    }
}
