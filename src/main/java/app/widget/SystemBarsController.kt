/*
 * Hides or shows the status bar by setting or clearing SYSTEM_UI_FLAG_FULLSCREEN on the decor
 * view. Since apply is private, callers go through the single Actions instance, which forwards
 * each action.
 */
package app.widget

import android.view.View

/** Shows or hides the status bar of the window whose decor view [decorView] returns. */
class SystemBarsController(private val decorView: () -> View) {
    class Actions internal constructor(private val controller: SystemBarsController) {
        fun dispatch(action: SystemBarAction) = controller.apply(action)
    }

    private val actions = Actions(this)

    fun actions(): Actions = actions

    @Suppress("DEPRECATION")
    private fun apply(action: SystemBarAction) {
        // The decor view is fetched anew on each action rather than held from construction.
        val view = decorView()
        // Only the fullscreen bit changes; other visibility flags stay as they were.
        view.systemUiVisibility = when (action) {
            SystemBarAction.HIDE_STATUS_BAR -> view.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
            SystemBarAction.PEEK_STATUS_BAR -> view.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
        }
    }
}
