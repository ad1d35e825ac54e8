package dralalio.launcher.util

import android.content.Context
import android.os.Bundle
import android.view.View

/** Options for starting an activity from a view, or with the default animation. */
object ActivityLaunchOptions {
    fun getViewOptions(view: View?): Bundle? = AnimationRunner.getSceneBundle(view)

    fun getDefaultOptions(context: Context): Bundle = AnimationRunner.getDefaultBundle(context)
}
