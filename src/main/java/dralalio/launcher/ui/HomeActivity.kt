/*
 * Runs the launcher's home screen: a list with a fast scrollbar, a floating action button, and top
 * and bottom scrims, all wired to controllers held by launcherContext. onCreate sets orientation,
 * theme and layout, creates the presenter, builds the views and controllers in initViews, then
 * registers itself for insets, layout, preference and pro-status callbacks and starts observing
 * LiveData and flows. Every inset or height change funnels into updateLayoutInsets, which only
 * runs once the first global layout has set isLaidOut. Status-bar hiding combines a preference,
 * pro status and the orientation-lock flag, and is recomputed whenever any of the three changes.
 */
package dralalio.launcher.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogType
import dralalio.launcher.lock_screen.DoubleTapLock
import dralalio.launcher.notification.NotificationSwipe
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.purchase.PurchaseState
import dralalio.launcher.scrollbar.FastScrollController
import dralalio.launcher.scrollbar.ScrollbarHandle
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.util.DecorViewProvider
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SlideFadeItemAnimator
import dralalio.launcher.util.StatusBarSwipeListener
import dralalio.launcher.util.ViewUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.widget.DensityHelper
import app.widget.HomeViewModel
import app.widget.SystemBarsController
import common.DialogState
import common.Dimens
import app.widget.DragEasing
import common.FeatureFlagsIntent
import common.GestureController
import common.GestureHelper
import common.HomePresenter
import common.OverlayType
import common.RotationSupport
import common.SecondaryController
import common.SectionState
import common.WindowTokens
import kotlin.math.absoluteValue
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * One instance serves as its own insets, layout, global-layout, preference and pro-status
 * listener, registering itself in onCreate; onDestroy unregisters the preference, purchase and
 * inset-helper listeners.
 */
class HomeActivity : ImmersiveLauncherActivity(), ViewTreeObserver.OnGlobalLayoutListener,
        View.OnApplyWindowInsetsListener, PurchaseManager.ProStatusListener,
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnLayoutChangeListener {
    /**
     * rootLayout is lateinit, so reading this before initViews assigns it throws.
     */
    override val dialogRootView: ViewGroup get() = rootLayout
    override val dialogType: DialogType
        get() = DialogType.HOME
    lateinit var rootLayout: ViewGroup
    lateinit var gestureController: GestureController
    lateinit var scrollbarController: FastScrollController
    /**
     * Readable from outside but assigned only in onCreate, after initViews has built
     * gestureController.
     */
    lateinit var secondaryController: SecondaryController
        private set
    /**
     * Attached to launcherContext.stateHolder in onCreate and detached in onDestroy.
     */
    val stateHolder = StateHolder()
    private lateinit var homePresenter: HomePresenter
    private lateinit var fab: FloatingActionButton
    private lateinit var scrollView: ScrollbarView
    private lateinit var scrollbarHandle: ScrollbarHandle
    private lateinit var searchBarController: SearchBarController
    private lateinit var scrimTop: View
    private lateinit var scrimBottom: View
    private lateinit var guidelineTop: Guideline
    private lateinit var guidelineBottom: Guideline
    private lateinit var insetsHelper: DensityHelper
    /**
     * Kept current by onWindowFocusChanged; onNewIntent reads it to decide whether a home press
     * counts as cleared.
     */
    private var windowFocused = false
    /**
     * Stays false until the first onGlobalLayout, so inset and layout callbacks that arrive before
     * the views are measured skip updateLayoutInsets.
     */
    private var isLaidOut = false
    /**
     * When true, system UI is hidden regardless of preference or pro status, and the navigation
     * bar is hidden as well as laid out behind.
     */
    private var orientationLocked = false
    /**
     * Recomputes guidelines, scrim heights and gesture bar lengths from the current inset sizes,
     * then stores the root height, refreshes the search bar and clip bounds, and requests a new
     * layout.
     */
    private fun updateLayoutInsets() {
        val statusBarHeight = insetsHelper.statusBarHeight
        val navBarHeight = insetsHelper.navBarHeight
        var lp = guidelineTop.layoutParams as ConstraintLayout.LayoutParams
        // Params are reassigned only when the value differs, because assigning layoutParams
        // requests a layout even when nothing changed.
        if (lp.guideBegin != statusBarHeight) {
            lp.guideBegin = insetsHelper.statusBarHeight
            guidelineTop.layoutParams = lp
        }
        lp = guidelineBottom.layoutParams as ConstraintLayout.LayoutParams
        if (lp.guideEnd != navBarHeight) {
            lp.guideEnd = insetsHelper.navBarHeight
            guidelineBottom.layoutParams = lp
        }
        // For example, topGap 10.5 and a 48 px navigation bar give 84 + 48 = 132 (toInt
        // truncates), which is then clamped against maxHeight.
        val dragDistanceDp = (insetsHelper.topGap * 8f).toInt() + navBarHeight
        val maxClamp = insetsHelper.maxHeight
        val dragDistanceMaxDp = DragEasing.clamp(dragDistanceDp, maxClamp)
        // A 24 px status bar gives 60 before it is clamped against bottomMax.
        val barVisibleDp = (statusBarHeight * 2.5).toInt()
        val maxClampBottom = insetsHelper.bottomMax
        val barVisibleMaxDp = DragEasing.clamp(barVisibleDp, maxClampBottom)
        gestureController.setBarLengths(statusBarHeight, dragDistanceMaxDp)
        scrimTop.layoutParams.height = barVisibleMaxDp
        // Reassigning the same params object makes the view pick up the changed height; mutating
        // height alone does not request a layout.
        scrimTop.layoutParams = scrimTop.layoutParams
        // The bottom scrim is only shown for a classic (non-gesture) navigation bar
        val showBottom = navBarHeight > Dimens.dimen(this, R.dimen.max_gesture_nav_bar_size)
        scrimBottom.visibility = if (showBottom) View.VISIBLE else View.GONE
        if (showBottom) {
            scrimBottom.layoutParams.height = dragDistanceMaxDp
            scrimBottom.layoutParams = scrimBottom.layoutParams
        }
        // The scroll view's top length is 1.5 times the status bar (24 becomes 36); its bottom
        // length is 0 whenever the bottom scrim is hidden.
        scrollView.setBarLengths((statusBarHeight * 1.5f).toInt(),
                if (showBottom) dragDistanceMaxDp else 0)
        // The root height goes to insetsHelper before the search bar height and clip bounds are
        // recomputed from it.
        insetsHelper.setHeight(rootLayout.height)
        searchBarController.applyLayoutHeight()
        updateClipBounds()
        rootLayout.requestLayout()
        rootLayout.invalidate()
    }
    private fun updateStatusBarVisibility() {
        // The preference takes effect only for pro users; orientationLocked forces hiding on
        // either way.
        val autoHide = launcherContext.prefs.getBoolean("dralalio.launcher.key.HIDE_STATUS_BAR", false)
                && launcherContext.purchaseManager.proStatus.isPro
        setHideSystemUiEnabled(autoHide || orientationLocked)
    }
    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        rootLayout = findViewById(R.id.root_view)
        scrollView = rootLayout.findViewById(R.id.scroll_view)
        scrollbarHandle = rootLayout.findViewById(R.id.scrollbar_handle)
        val recyclerView = scrollView.findViewById<RecyclerView>(R.id.recycler_view)
        fab = rootLayout.findViewById(R.id.large_fab)
        guidelineTop = rootLayout.findViewById(R.id.guideline_top)
        guidelineBottom = rootLayout.findViewById(R.id.guideline_bottom)
        val listener = object : GestureDetector.OnGestureListener {
            override fun onDown(event: MotionEvent): Boolean {
                return false
            }
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Only an upward fling that is more vertical than horizontal counts: vy = -1200
                // with vx = 300 passes, while vx = -1500 fails; the swipe handler's return value
                // decides consumption.
                return velocityY < 0 && -velocityY > velocityX.absoluteValue && !isDestroyed
                        && launcherContext.fabGestures.onSwipeUp(fab)
            }
            override fun onLongPress(e: MotionEvent) {
                launcherContext.fabGestures.onLongPress(fab)
            }
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return false
            }
            override fun onShowPress(e: MotionEvent) {
            }
            // Returns true even after destroy, so the detector treats the tap as handled without
            // acting.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (!isDestroyed) {
                    launcherContext.fabGestures.onSingleTap(fab)
                }
                return true
            }
        }
        val gestureHelper = GestureHelper(this, listener)
        gestureHelper.setLongPressEnabled(true)
        // Returning false lets the FAB's own touch handling still run after the gesture detector
        // has seen the event.
        fab.setOnTouchListener { _, event ->
            gestureHelper.onTouchEvent(event)
            false
        }
        scrimBottom = rootLayout.findViewById(R.id.scrim_view_bottom)
        scrimTop = rootLayout.findViewById(R.id.scrim_view_top)
        setupBars(scrimTop, scrimBottom)
        searchBarController = SearchBarController(this,
                launcherContext, recyclerView)
        gestureController = GestureController(launcherContext,
                recyclerView, scrollView, scrollbarHandle, searchBarController)
        recyclerView.layoutManager = HomeListLayoutManager(this, gestureController)
        // The animator is sized with one home item's height from resources.
        recyclerView.itemAnimator = SlideFadeItemAnimator(resources.getDimension(R.dimen.home_item_height))
        // Swipes from the screen's edges over the list: up opens the search, down the shade.
        val swipeListener = StatusBarSwipeListener(this, SystemBarsController(DecorViewProvider(this)),
                scrollView, HomeViewModel(launcherContext.navigator), launcherContext.prefs)
        val peekDetector = PeekDetector(this, swipeListener)
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            // Only the swipe listener's result decides interception; the peek detector always sees
            // the event along with the list's current height.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // The listener sees the move before the detector reports the peek it starts.
                val consumed = swipeListener.onTouch(rv, e)
                peekDetector.onTouchEvent(e, rv.height)
                return consumed
            }
        })
        // Both helpers are attached after the swipe-and-peek listener, so that listener gets the
        // first look at each intercepted event.
        ItemTouchHelper(NotificationSwipe()).attachToRecyclerView(recyclerView)
        recyclerView.addOnItemTouchListener(DoubleTapLock(launcherContext, recyclerView))
    }
    /**
     * True lets the sensor choose (UNSPECIFIED); false fixes the orientation with NOSENSOR.
     */
    private fun setOrientationLock(allowRotation: Boolean) {
        requestedOrientation = if (allowRotation) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            else ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
    }
    private fun handleCloseAppIntent(intent: Intent) {
        // A null result means the intent carries no close-app data and nothing is shown.
        val data = ActivityIntents.parseCloseApp(intent)
        if (data != null) {
            // Running animations are told to dismiss before the new view is added.
            dismissCloseAppAnimations()
            CloseAppAnimationView.show(this, data)
        }
    }
    private fun observeViewModels() {
        val scrollbarPresenter = launcherContext.scrollbarPresenter
        // Null emissions from these LiveData sources are ignored rather than passed to the
        // controllers.
        scrollbarPresenter.itemsLiveData.observe(this, Observer { items ->
            if (items != null) {
                scrollbarController.setSections(items)
            }
        })
        scrollbarPresenter.visibleLiveData.observe(this, Observer { enabled ->
            if (enabled != null) {
                scrollbarController.setVisibleRequested(enabled)
            }
        })
        launcherContext.fabController.attach(this, fab)
        // One toolbar theme drives the scrollbar gradient, the search bar and the FAB together.
        launcherContext.themeManager.getToolbarTheme().observe(this, Observer { themeColors ->
            if (themeColors != null) {
                scrollbarController.setBottomGradient(themeColors.colors, themeColors.stops)
                searchBarController.applyTheme(themeColors)
                launcherContext.fabController.update(fab, themeColors)
            }
        })
        // Collects for the activity's lifetime; lifecycleScope cancels it on destroy.
        lifecycleScope.launch {
            launcherContext.homeEvents.state.collect { state ->
                gestureController.setHideGestures(state)
            }
        }
        lifecycleScope.launch {
            launcherContext.homeEvents.scroll.collect { event ->
                when (event) {
                    SectionState.OPEN_APP_LIST -> {
                        gestureController.toggleVisibility()
                    }
                    SectionState.CLOSED -> {
                        gestureController.updateVisibility(true)
                    }
                    SectionState.OPEN_SEARCH -> {
                        gestureController.updateVisibility(false)
                    }
                    SectionState.OPEN_SETTINGS -> {
                        // The flag is written only on the first open, so later opens skip the
                        // preference write.
                        if (!launcherContext.prefs.getBoolean("dralalio.launcher.key.SETTINGS_OPENED", false)) {
                            val editor = launcherContext.prefs.edit()
                            editor.putBoolean("dralalio.launcher.key.SETTINGS_OPENED", true)
                            editor.apply()
                        }
                        launcherContext.analytics.log("hsi_open_settings")
                        // The slide transition is set right after startActivity so it applies to
                        // this launch.
                        startActivity(Intent(this@HomeActivity,
                                SettingsActivity::class.java))
                        overridePendingTransition(R.anim.slide_in_bottom,
                                R.anim.slide_out_top)
                    }
                    SectionState.TOP_BAR_VISIBLE -> {
                        scrollbarController.showTopBar()
                    }
                    SectionState.TOP_BAR_DISABLED -> {
                        scrollbarController.setEnabled(false)
                    }
                    SectionState.SCROLLBAR_HIDDEN -> {
                        scrollbarController.hide()
                    }
                    SectionState.SCROLL_TO_TOP -> {
                        launcherContext.scrollbarPresenter.scrollToTop()
                    }
                    SectionState.DISMISS_ALL -> {
                        dismissAll(false, false)
                    }
                    SectionState.DISMISS_ALL_ANIMATED -> {
                        dismissAll(true, false)
                    }
                    else -> {
                    }
                }
            }
        }
        // Collection suspends while the activity is below STARTED, so showHome only runs when the
        // screen is at least started.
        lifecycleScope.launchWhenStarted {
            launcherContext.homeEvents.settings.collect { state ->
                if (state == DialogState.OPEN) {
                    showHome()
                }
            }
        }
    }
    fun getOverlayView(type: OverlayType): View? {
        // No overlay is offered while a dialog is shown.
        if (launcherContext.dialogManager.isShown) return null
        // Returns null when no dialog is shown but the gesture controller has no overlay of that
        // type.
        return gestureController.getOverlay(type)
    }
    fun dismissCloseAppAnimations() {
        val root = dialogRootView
        val count = root.childCount
        // Walking from the last child down keeps the remaining indexes valid if a dismiss removes
        // its view from root during the loop.
        for (i in count - 1 downTo 0) {
            val child = root.getChildAt(i)
            if (child is CloseAppAnimationView) {
                child.dismiss(immediate = false)
            }
        }
    }
    /**
     * Navigation is always laid out behind; it is actually hidden only while orientationLocked is
     * set.
     */
    override fun getExtraSystemUiFlags(): Int {
        return if (orientationLocked) {
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }
    fun updateClipBounds() {
        // When the search bar is visible the list is clipped from the toolbar's vertical middle
        // down; e.g. a toolbar at y = 40 with height 56 gives a top edge of 68, and a hidden bar
        // clears clipping with null.
        val clipRect: Rect? = if (searchBarController.isBarVisible()) {
            val topBar = searchBarController.getToolbarBox()
            val topSpaceY = topBar.getY() + topBar.getHeight() / 2f
            Rect(0, topSpaceY.toInt(), scrollView.width, scrollView.height)
        } else {
            null
        }
        scrollView.clipBounds = clipRect
    }
    /**
     * The base class handles back first; otherwise the presenter handles it, and the press is
     * always reported as consumed.
     */
    override fun handleBackPress(): Boolean {
        if (super.handleBackPress()) {
            return true
        }
        homePresenter.onBack()
        return true
    }
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        if (!isDestroyed) {
            // Layout is updated only when the helper reports a change and the first layout has
            // already happened; the insets are returned unconsumed either way.
            if (insetsHelper.onInsets(insets) && isLaidOut) {
                updateLayoutInsets()
            }
        }
        return insets
    }
    override fun onAttachedToWindow() {
        // The same attach is repeated after the first global layout; each call is skipped when
        // WindowTokens.get returns null.
        WindowTokens.get(this)?.let { launcherContext.themeManager.attachToken(it) }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewUtils.updateRtl(resources)
        // Rotation is allowed if either the resource flag or RotationSupport permits it.
        setOrientationLock(resources.getBoolean(R.bool.allow_rotation)
                || RotationSupport.isRotationAllowed())
        // The theme is set before setContentView so the inflated views use it.
        setTheme(launcherContext.themeManager.theme)
        setContentView(R.layout.home_activity)
        homePresenter = HomePresenter(this, launcherContext)
        // homePresenter must exist here because its onStateChanged is passed in.
        stateHolder.attach(launcherContext.stateHolder, homePresenter::onStateChanged) {
            searchBarController.applyLayoutHeight()
            updateClipBounds()
        }
        insetsHelper = launcherContext.densityHelper
        initViews()
        // Comes from gestureController, so it is available only after initViews.
        scrollbarController = gestureController.scrollbarController
        secondaryController = SecondaryController(launcherContext, this)
        insetsHelper.attach(scrollbarController, false)
        rootLayout.setOnApplyWindowInsetsListener(this)
        rootLayout.addOnLayoutChangeListener(this)
        rootLayout.viewTreeObserver.addOnGlobalLayoutListener(this)
        observeViewModels()
        launcherContext.prefs.registerOnSharedPreferenceChangeListener(this)
        launcherContext.purchaseManager.addListener(this, false)
        launcherContext.settings.attach(launcherContext)
        // The shortcut manager loads and follows the shortcuts from its creation on.
        launcherContext.shortcutManager
        updateStatusBarVisibility()
        homePresenter.start()
        // Each FAB gesture event is closed against this activity, and then the activity finishes.
        launcherContext.fabGestures.events.observe(this, Observer { event ->
            event.close(this@HomeActivity)
            finish()
        })
        // The plugin is attached only for this edit-setting action when FeatureFlagsIntent does
        // not mark the intent as an edit.
        if (intent.action == "com.twofortyfouram.locale.intent.action.EDIT_SETTING" && !FeatureFlagsIntent.isEdit(intent)) {
            launcherContext.localePlugin.attach(this)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded after the base class so registered handlers can react to them.
        launcherContext.ui.results.dispatchActivityResult(this, requestCode, resultCode, data)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Releases and unregisters what onCreate set up; views and flow collectors end with the
        // activity itself.
        gestureController.release()
        launcherContext.prefs.unregisterOnSharedPreferenceChangeListener(this)
        launcherContext.purchaseManager.removeListener(this)
        insetsHelper.removeListener(scrollbarController)
        homePresenter.stop()
        stateHolder.detach()
    }
    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // Close-app animations are dismissed only while FeatureFlags is enabled, matching
        // onNewIntent.
        if (FeatureFlags.enabled) {
            dismissCloseAppAnimations()
        }
    }
    override fun onGlobalLayout() {
        // Removing itself first makes this run only once, on the first global layout.
        rootLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Set before the destroyed check, so later inset and layout callbacks are no longer
        // skipped.
        isLaidOut = true
        if (isDestroyed) {
            return
        }
        updateLayoutInsets()
        WindowTokens.get(this)?.let { launcherContext.themeManager.attachToken(it) }
    }
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (!isLaidOut) return
        // Only vertical changes count; a change to left or right alone leaves the insets as they
        // are.
        val heightChanged = top != oldTop || bottom != oldBottom
        if (heightChanged) {
            updateLayoutInsets()
        }
    }
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents whose action is not MAIN are ignored entirely.
        if (Intent.ACTION_MAIN != intent.action) return
        if (FeatureFlags.enabled) {
            handleCloseAppIntent(intent)
        }
        val categories = intent.categories
        if (categories != null) {
            if (categories.contains(Intent.CATEGORY_HOME)) {
                // Cleared is true only when the window already has focus and the intent did not
                // bring the task to the front, e.g. pressing home while already on home.
                val cleared = windowFocused
                        && (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0
                homePresenter.onHome(this, cleared)
            } else if (categories.contains(Intent.CATEGORY_LAUNCHER)) {
                homePresenter.onLauncher()
            }
        }
    }
    override fun onPause() {
        // The last activity is cleared before the base pause runs.
        launcherContext.activityTracker.setLastActivity(null)
        super.onPause()
    }
    override fun onResume() {
        super.onResume()
        launcherContext.activityTracker.resume()
    }
    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        // Other keys are ignored; only the status-bar preference affects visibility.
        if (key == "dralalio.launcher.key.HIDE_STATUS_BAR") {
            updateStatusBarVisibility()
        }
    }
    override fun onStart() {
        super.onStart()
        // The scroll view is started before the presenter's onStart is called.
        scrollView.start()
        homePresenter.onStart()
    }
    override fun onStop() {
        super.onStop()
        homePresenter.onStop()
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Read later by onNewIntent; it is not used to change anything here.
        windowFocused = hasFocus
    }
    override fun onProStatusChanged(state: PurchaseState) {
        // Pro status can enable or disable the status-bar preference, so visibility is recomputed.
        updateStatusBarVisibility()
    }
    fun setOrientationLocked(locked: Boolean) {
        // The flag must be set before updateStatusBarVisibility, which reads it.
        orientationLocked = locked
        setLowProfile(locked)
        updateStatusBarVisibility()
    }
}
