package common

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One prompt card: a title and a button; pressing the button runs [onClick].
 */
class PromptConfig(
        val callback: Callback,
        @StringRes val titleRes: Int,
        @StringRes val button1TextRes: Int,
        @DrawableRes val button1IconRes: Int,
        val onClick: (PromptConfig, View?) -> Unit
) {
    /** Told when the prompt is done with, so it is taken off the screen. */
    interface Callback {
        fun onPromptDismissed(prompt: PromptConfig)
    }

    fun performClick(view: View?) {
        onClick(this, view)
    }

    fun dismiss() {
        callback.onPromptDismissed(this)
    }
}
