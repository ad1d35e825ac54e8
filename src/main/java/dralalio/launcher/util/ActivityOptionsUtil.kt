package dralalio.launcher.util

import android.content.Context
import android.os.Bundle
import android.view.View

/** Activity launch options under the names the purchase code calls them by. */
object ActivityOptionsUtil {
    fun fromView(view: View): Bundle? = AnimationRunner.getSceneBundle(view)

    fun defaultOptions(context: Context): Bundle = AnimationRunner.getDefaultBundle(context)
}
