/*
 * Supplies the activity window's decor view on each call, as a function value.
 */
package dralalio.launcher.util

import android.app.Activity
import android.view.View

class DecorViewProvider(private val activity: Activity) : () -> View {
    override fun invoke(): View = activity.window.decorView
}
