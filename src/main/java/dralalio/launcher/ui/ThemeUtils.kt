package dralalio.launcher.ui

import android.app.Activity
import android.graphics.Color
import android.view.WindowManager

object ThemeUtils {
    /**
     * Run before onCreate: the window draws the system bar backgrounds itself, transparent, so the
     * content can lay out behind them.
     */
    fun prepareActivity(activity: Activity) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }
}
