package dralalio.launcher.widget

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import common.TutorialDrawable

/**
 * Replays the tutorial animation for as long as its image view is shown.
 */
class TutorialAnimationCallback(
    private val imageView: ImageView,
    private val tutorialDrawable: TutorialDrawable
) : Animatable2Compat.AnimationCallback() {

    override fun onAnimationEnd(drawable: Drawable?) {
        if (imageView.isAttachedToWindow && imageView.drawable === tutorialDrawable) {
            imageView.post { tutorialDrawable.start() }
        }
    }
}
