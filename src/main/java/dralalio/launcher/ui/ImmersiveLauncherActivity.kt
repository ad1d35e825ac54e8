package dralalio.launcher.ui

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.dialog.DialogType

/**
 * Full-screen launcher activity: lays out behind the system bars, can hide the status bar
 * (immersive) or dim it (low profile), and shades the bars with scrims.
 */
abstract class ImmersiveLauncherActivity : BaseActivity() {

    private var hideSystemUi = false
    private var lowProfile = false
    private var topBar: View? = null

    /** The dialog type of this screen; NONE shows no dialogs. */
    open fun getTransitionType(): DialogType = DialogType.NONE

    override val dialogType: DialogType
        get() = getTransitionType()

    /** The view that holds dialogs; by default the content frame. */
    open fun createContentView(): ViewGroup = findViewById(android.R.id.content)

    override val dialogRootView: ViewGroup
        get() = createContentView()

    fun launcherCore(): LauncherCore = launcherContext

    fun inputMethodManager(): InputMethodManager = inputMethodManager

    /**
     * The flags go on after onCreate: touching the window's decor earlier would build the window
     * before the subclass has set its theme.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        updateSystemUi()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The system clears immersive flags when a window takes focus away, so they are set again.
        if (hasFocus) updateSystemUi()
    }

    fun setHideSystemUiEnabled(enabled: Boolean) {
        hideSystemUi = enabled
        updateSystemUi()
    }

    fun setLowProfile(enabled: Boolean) {
        lowProfile = enabled
        updateSystemUi()
    }

    /** Shades the status bar and navigation bar areas with vertical gradients. */
    fun setupBars(top: View, bottom: View) {
        topBar = top
        top.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(SCRIM_COLOR, 0))
        bottom.background = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(SCRIM_COLOR, 0))
        updateSystemUi()
    }

    private fun updateSystemUi() {
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                getExtraSystemUiFlags()
        if (hideSystemUi) {
            flags = flags or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        if (lowProfile) {
            flags = flags or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        window.decorView.systemUiVisibility = flags
        // With the status bar hidden there is nothing to shade under it.
        topBar?.alpha = if (hideSystemUi) 0f else 1f
    }

    /**
     * Closes what lies over the home screen: the current dialog (only a cancelable one when
     * [byUser]) and the keyboard. Without [animated], a presenter the dialog manager has not yet
     * removed (the host is not started) goes at once.
     */
    fun dismissAll(animated: Boolean, byUser: Boolean) {
        val presenter = getPresenter()
        if (launcherContext.dialogManager.dismissCurrent(byUser) && !animated && presenter != null &&
                getPresenter() === presenter) {
            setPresenter(null)
            presenter.onDestroy()
        }
        currentFocus?.let { focused ->
            inputMethodManager.hideSoftInputFromWindow(focused.windowToken, 0)
            focused.clearFocus()
        }
    }

    /** Leaves the search once its field lost focus while empty. */
    fun dismissEmptySearch() {
        launcherContext.navigator.closeSearch()
    }

    /** The activity a submitted search is started from. */
    fun searchActionTarget(): Activity = this

    /** Returns to the plain home screen. */
    fun showHome() {
        dismissAll(true, false)
    }

    companion object {
        private const val SCRIM_COLOR = 0x66000000
    }
}
