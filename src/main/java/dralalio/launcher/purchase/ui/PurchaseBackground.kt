package dralalio.launcher.purchase.ui

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import dralalio.launcher.purchase.PurchaseActivity
import app.widget.ViewAnimations

abstract class PurchaseBackground(
    private val activity: PurchaseActivity,
    @LayoutRes
    layoutRes: Int
) {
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
}
