package dralalio.launcher.purchase.ui

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import dralalio.launcher.purchase.PurchaseActivity
import app.widget.ViewAnimations
import app.widget.awaitEnd

abstract class PurchaseBackground(
    private val activity: PurchaseActivity,
    @LayoutRes
    layoutRes: Int
) {
    protected val host = activity
    protected val baseActivity = activity.baseActivity
    protected val scope = activity.viewModel.scope

    protected val container = activity.baseActivity.contentContainer
    /**
     * Inflated against the container for its layout params but not attached; init adds it, so the
     * view joins the container during construction.
     */
    protected val view = baseActivity.layoutInflater
        .inflate(layoutRes, container, false) as ViewGroup

    init {
        container.addView(view)
    }

    open fun onResume() {
    }

    open fun onPause() {
    }

    open fun onLayoutChanged(direction: Int) {
    }

    open suspend fun onDestroy() {
        container.removeView(view)
    }

    protected open suspend fun onCreateBody() {}

    open suspend fun onCreate() {
        onCreateBody()
    }

    /**
     * The fade-in starts before onCreate runs.
     */
    suspend fun onCreateSuspend() {
        ViewAnimations.fadeIn(view)
        onCreate()
    }

    /** Runs the opening animation once the background is created. */
    suspend fun show() {
        startAnimation()
    }

    /** Slides the container up from the bottom; subclasses animate their own view after it. */
    protected open suspend fun startAnimation() {
        container.translationY = container.height.toFloat()
        container.animate().translationY(0f).setDuration(300L).awaitEnd()
    }

    /** Keeps the content clear of the navigation bar. */
    open fun applyBottomPadding(bottomPadding: Int) {
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottomPadding)
    }

    /** Slides the container out, then removes the view. */
    open suspend fun destroyAndWaitForAnimation() {
        container.animate().translationY(container.height.toFloat()).setDuration(250L).awaitEnd()
        onDestroy()
    }
}
