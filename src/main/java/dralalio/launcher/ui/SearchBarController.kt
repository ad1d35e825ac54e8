/*
 * Drives the launcher's search toolbar from an observed search bar state. Each state change sets
 * the text, the enabled flag and the focus, and slides the toolbar in or out. Typed text is
 * forwarded to the current search screen, and the search IME action either runs a slash command or
 * submits the search. When the state carries a scroll threshold, the controller follows the result
 * list's scrolling and shows or hides the bar. Visibility combines two flags, active and
 * scrolledAway, and it is animated only when one of them flips.
 */
package dralalio.launcher.ui

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.icon.SearchCustomIconsScreen
import dralalio.launcher.settings.SecretCommandHelper
import dralalio.launcher.util.AnimationListenerAdapter
import dralalio.launcher.util.Interpolators
import dralalio.launcher.util.LazyUtils
import dralalio.launcher.util.ViewUtils
import app.widget.ScreenType
import common.SearchBarState
import common.SearchScreen
import common.ToolbarTheme
import common.onImeAction

/** Animated edit-text bar shown while a search bar state is active. */
class SearchBarController(
    private val activity: HomeActivity,
    private val launcherCore: LauncherCore,
    private val resultList: RecyclerView
) : RecyclerView.OnScrollListener() {
    private val toolbarBox = activity.rootLayout.findViewById<View>(R.id.toolbar_box)
    private val searchFilter = activity.rootLayout.findViewById<AppCompatEditText>(R.id.toolbar_text)
    private val secretCommands = LazyUtils.fastLazy { SecretCommandHelper(activity, launcherCore) }
    /**
     * True while a non-null state is observed.
     */
    private var active = false
    /**
     * Set by updateScrollVisibility; while true the bar is hidden even if active.
     */
    private var scrolledAway = false
    /**
     * Scroll threshold taken from the current state; null turns off scroll-based hiding.
     */
    private var scrollTarget: Int? = null

    fun getToolbarBox(): View = toolbarBox

    init {
        searchFilter.setTypeface(launcherCore.appearance().fonts().typeface(true, false))
        launcherCore.uiState().searchBarState().observe(activity, Observer { updateSearchState(it) })
        // Leaving the field while it is empty dismisses the search.
        searchFilter.setOnFocusChangeListener { _, f -> if (!f && searchFilter.text.isNullOrEmpty()) activity.dismissEmptySearch() }
        onImeAction(searchFilter, EditorInfo.IME_ACTION_SEARCH) {
            val query = searchFilter.text?.toString() ?: ""
            // Only the SEARCH screen submits, so the custom icons search ignores the action.
            if (launcherCore.navigator().currentType() != ScreenType.SEARCH) return@onImeAction
            // Queries starting with '/' are first offered to the settings commands
            if (TextUtils.isEmpty(query) || query[0] != '/' || !secretCommands.value.runCommand(query.substring(1)))
                // Submits unless the query starts with '/' and runCommand accepts the rest; for
                // "/abc", "abc" is passed, and the search is submitted only if that call returns
                // false.
                launcherCore.navigator().submitSearch(activity.searchActionTarget())
        }
        searchFilter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                val query = editable.toString()
                // Ignores text changes that arrive after the activity is destroyed.
                if (activity.isDestroyed) return
                val screen = launcherCore.navigator().currentScreen()
                // Each cast assumes the screen class of its type.
                when (screen.type()) {
                    ScreenType.SEARCH -> (screen as SearchScreen).onQueryChanged(query)
                    ScreenType.CUSTOM_ICONS_SEARCH -> (screen as SearchCustomIconsScreen).onQueryChanged(query)
                    else -> {}
                }
            }
        })
    }

    private fun updateSearchState(state: SearchBarState?) {
        state?.let {
            // An editable field whose text already matches is left alone, because setText would
            // reset the cursor and fire the text watcher again.
            if (it.isEditable() && searchFilter.text?.toString() == it.text()) {}
            else searchFilter.setText(it.text())
        }
        val editable = state?.isEditable() ?: false
        searchFilter.setEnabled(editable)
        val newActive = state != null
        // Animates only on an active/inactive transition.
        if (active != newActive) { active = newActive; animateVisibility() }
        if (editable && !searchFilter.hasFocus()) {
            searchFilter.requestFocus()
            activity.inputMethodManager().showSoftInput(searchFilter, InputMethodManager.SHOW_IMPLICIT)
        }
        scrollTarget = state?.scrollThreshold()
        if (scrollTarget != null) { resultList.addOnScrollListener(this); updateScrollVisibility() }
        else { resultList.clearOnScrollListeners(); updateScrollVisibility() }
    }

    private fun updateScrollVisibility() {
        val target = scrollTarget
        // With threshold 3, a first visible position of 1 gives near true, so the bar hides; at
        // position 5 it shows again (if active).
        val near = if (target == null) false else (resultList.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() < target
        if (near != scrolledAway) { scrolledAway = near; animateVisibility() }
    }

    private fun animateVisibility() {
        activity.updateClipBounds()
        if (isBarVisible()) {
            // Slides down from above by the toolbar's bottom; with bottom 150 it goes from -150 to
            // 0 over 300 ms.
            TranslateAnimation(0f, 0f, -toolbarBox.bottom.toFloat(), 0f).apply {
                duration = 300L; interpolator = Interpolators.showInterpolator(); toolbarBox.startAnimation(this)
            }
            toolbarBox.visibility = View.VISIBLE
            searchFilter.visibility = View.VISIBLE
        } else if (toolbarBox.visibility == View.VISIBLE) {
            TranslateAnimation(0f, 0f, 0f, -toolbarBox.bottom.toFloat()).apply {
                duration = 250L
                interpolator = Interpolators.hideInterpolator()
                setAnimationListener(object : AnimationListenerAdapter() {
                    override fun onAnimationEnd(animation: Animation) { if (!activity.isDestroyed) toolbarBox.visibility = View.INVISIBLE }
                })
                toolbarBox.startAnimation(this)
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = updateScrollVisibility()

    fun applyLayoutHeight() {
        val dimensions = launcherCore.dimensions()
        // Reassigning layoutParams, rather than only mutating them, makes the view take the new
        // height.
        toolbarBox.layoutParams = (toolbarBox.layoutParams as ConstraintLayout.LayoutParams).also { it.height = dimensions.toolbarHeight() }
    }

    /**
     * Read by animateVisibility to choose between sliding in and sliding out.
     */
    fun isBarVisible(): Boolean = active && !scrolledAway

    fun applyTheme(theme: ToolbarTheme) {
        ViewUtils.tintEditText(theme.accentColor(), searchFilter)
        searchFilter.setTextColor(theme.textColor())
        searchFilter.setHintTextColor(theme.hintTextColor())
    }
}
