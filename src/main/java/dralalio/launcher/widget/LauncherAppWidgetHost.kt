/*
 * Hosts the launcher's app widgets and records, per widget id, the host view it handed out. Before
 * startListening, createWidgetView returns placeholders, and startListening then asks each stored
 * placeholder to load. Later calls go through the platform's createView, which calls onCreateView
 * to build and record a real view. clearViews and deleteAppWidgetId keep that map in step with the
 * platform, and provider changes are passed to registered listeners.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.os.DeadObjectException
import android.os.TransactionTooLargeException
import android.util.SparseArray
import app.ExceptionReporter
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil

class LauncherAppWidgetHost(private val launcher: LauncherContext) : AppWidgetHost(launcher.context, 4354) {
    /**
     * Set by startListening, even when the platform call fails, and cleared by stopListening;
     * while false, createWidgetView returns placeholders instead of asking the platform.
     */
    private var launching = false
    private var listening = false
    private var hostActive = true
    /**
     * Views handed out per widget id, reused on transient errors and scanned for placeholders when
     * listening starts.
     */
    private val widgetViews = SparseArray<LauncherAppWidgetHostView>()
    private val providersListeners = ArrayList<ProvidersChangedListener>()

    interface ProvidersChangedListener {
        fun onProvidersChanged()
    }

    fun addProvidersListener(listener: ProvidersChangedListener) {
        providersListeners.add(listener)
    }

    fun removeProvidersListener(listener: ProvidersChangedListener) {
        providersListeners.remove(listener)
    }

    fun setListening(listening: Boolean) {
        // Repeated calls with the same value do nothing, so start and stop are never issued twice
        // in a row.
        if (FeatureFlags.enabled && this.listening != listening) {
            this.listening = listening
            if (listening) {
                if (hostActive) {
                    startListening()
                }
            } else {
                stopListening()
            }
        }
    }

    fun createWidgetView(context: Context, appWidgetId: Int, info: AppWidgetProviderInfo): LauncherAppWidgetHostView? {
        if (!launching) {
            val placeholder = PlaceholderWidgetView(launcher)
            placeholder.setAppWidget(appWidgetId, info)
            widgetViews.put(appWidgetId, placeholder)
            return placeholder
        }
        try {
            val view: AppWidgetHostView? = super.createView(context, appWidgetId, info)
            return view as LauncherAppWidgetHostView
        } catch (e: Exception) {
            // On a transient failure the widget keeps working: a view already recorded for this id
            // is reused, or else a new one is built, and then it is rebound and refreshed. Other
            // errors are reported and give no view.
            if (LauncherUtil.isTransientError(e)) {
                val widget: LauncherAppWidgetHostView = widgetViews.get(appWidgetId)
                        ?: onCreateView(context, appWidgetId, info)
                widget.setAppWidget(appWidgetId, info)
                widget.updateWidget()
                return widget
            }
            ExceptionReporter.report(e)
            return null
        }
    }

    public override fun clearViews() {
        super.clearViews()
        widgetViews.clear()
    }

    public override fun deleteAppWidgetId(appWidgetId: Int) {
        super.deleteAppWidgetId(appWidgetId)
        widgetViews.remove(appWidgetId)
    }

    protected override fun onCreateView(context: Context, appWidgetId: Int, info: AppWidgetProviderInfo): LauncherAppWidgetHostView {
        val widget = LauncherAppWidgetHostView(launcher)
        widgetViews.put(appWidgetId, widget)
        return widget
    }

    protected override fun onProviderChanged(appWidgetId: Int, info: AppWidgetProviderInfo) {
        super.onProviderChanged(appWidgetId, info)
    }

    protected override fun onProvidersChanged() {
        if (!providersListeners.isEmpty()) {
            // Iterates over a copy so a listener may add or remove listeners from inside its
            // callback without breaking the loop.
            val it = ArrayList(providersListeners).iterator()
            while (it.hasNext()) {
                it.next().onProvidersChanged()
            }
        }
    }

    public override fun startListening() {
        launching = true
        try {
            super.startListening()
        } catch (e: Exception) {
            // A binder failure (oversized transaction or dead service) or a NullPointerException
            // ends the call quietly and skips the placeholder loads below; anything else is
            // rethrown wrapped.
            val transactionTooLarge = e.cause is TransactionTooLargeException
            if (!transactionTooLarge && e.cause !is DeadObjectException) {
                if (e !is NullPointerException) {
                    throw RuntimeException(e)
                }
                return
            }
            return
        }
        // Only after the platform has accepted the start do placeholders made while not listening
        // load their real content.
        var i = widgetViews.size() - 1
        while (i >= 0) {
            val widget = widgetViews.valueAt(i)
            if (widget is PlaceholderWidgetView) {
                widget.load()
            }
            i--
        }
    }

    public override fun stopListening() {
        launching = false
        try {
            super.stopListening()
        } catch (ignored: NullPointerException) {
        }
    }

}
