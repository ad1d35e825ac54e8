package dralalio.launcher.dialog

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.widget.DensityHelper

/**
 * Dialog presenter whose views are inflated from [getLayoutRes] into the host's container, themed
 * by [getStyleRes] when it is set.
 */
abstract class BaseDialog<DM : DialogModel>(host: DialogHost, model: DM) : DialogPresenter<DM>(host, model) {

    val inflater: LayoutInflater by lazy {
        val style = getStyleRes()
        LayoutInflater.from(if (style != 0) ContextThemeWrapper(host.activity, style) else host.activity)
    }

    val layoutInflater: LayoutInflater
        get() = inflater

    /** Where the dialog's views are added. */
    open val container: ViewGroup
        get() = host.containerView

    open fun getLayoutRes(): Int = 0

    open fun getStyleRes(): Int = 0

    /** Inflates the dialog layout and adds it on top of the container. */
    fun createRootView(): ViewGroup =
        (inflater.inflate(getLayoutRes(), container, false) as ViewGroup).also { container.addView(it) }

    /** Inflates the sheet layout into the container, which gives it the container's layout params. */
    fun createSheetContainer(): View =
        inflater.inflate(getLayoutRes(), container, false).also { container.addView(it) }

    /** Dialogs lay out with wrap/match params, so a density change needs a new layout pass only. */
    override fun onDensityChanged(densityHelper: DensityHelper) {
        container.requestLayout()
    }
}
