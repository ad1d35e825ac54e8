package dralalio.launcher.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.UserManager
import common.WidgetPlacementScreen
import common.WidgetSpec
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.DialogConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.WidgetTarget

class WidgetManager(private val launcher: LauncherContext) : LauncherAppWidgetHost.ProvidersChangedListener {
    /** Told when a widget was bound, and asked whether the request still stands. */
    interface WidgetAddListener {
        fun onWidgetBound(appWidgetId: Int)
        fun isRequestValid(): Boolean
    }

    /** Finds the stored widget a new one should replace. */
    inner class SpecStore {
        fun findSpec(id: Int, includeHidden: Boolean): WidgetSpec? =
                launcher.database.widgetStore.getWidgets().firstOrNull { it.id == id }?.let { HomeWidget(launcher, it) }

        /** A new widget replaces nothing. */
        fun defaultSpec(): WidgetSpec? = null

        /** The spec a pinned widget gets: a new widget, which replaces nothing. */
        val spec: WidgetSpec? get() = defaultSpec()
    }

    /** A bind the user still has to allow (ACTION_APPWIDGET_BIND). */
    private class PendingBind(
            val info: AppWidgetProviderInfo,
            val spec: WidgetSpec?,
            val replace: Boolean,
            val appWidgetId: Int,
            val listener: WidgetAddListener?
    )

    val titleRes: Int = R.string.widgets_title
    val specStore = SpecStore()
    private val providersListeners = ArrayList<WidgetProviderObserver.ProvidersChangedListener>()
    private var pendingBind: PendingBind? = null

    /** The widget providers of every profile of this user. */
    val providers: List<AppWidgetProviderInfo>
        get() {
            val context = launcher.context
            val manager = AppWidgetManager.getInstance(context)
            val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
            return userManager.userProfiles.flatMap { manager.getInstalledProvidersForProfile(it) }
        }

    init {
        launcher.appWidgetHost.addProvidersListener(this)
    }

    fun addProvidersListener(listener: WidgetProviderObserver.ProvidersChangedListener) {
        providersListeners.add(listener)
    }

    fun removeProvidersListener(listener: WidgetProviderObserver.ProvidersChangedListener) {
        providersListeners.remove(listener)
    }

    override fun onProvidersChanged() {
        ArrayList(providersListeners).forEach { it.onProvidersChanged() }
    }

    fun addWidget(providerInfo: AppWidgetProviderInfo, spec: WidgetSpec?, replace: Boolean = false,
                  favorite: Boolean = false, onAdded: WidgetAddListener? = null, activity: Activity? = null) {
        bindWidget(providerInfo, spec, replace, context = activity ?: launcher.context, widgetAddListener = onAdded)
    }

    /**
     * Allocates an app widget id and binds [info] to it. When the launcher may not bind by itself,
     * the system asks the user (through [BindWidgetActivity]); [onBindResult] gets the answer.
     */
    fun bindWidget(info: AppWidgetProviderInfo, spec: WidgetSpec?, replace: Boolean, context: Context,
                   data: Bundle? = null, widgetAddListener: WidgetAddListener? = null) {
        if (widgetAddListener != null && !widgetAddListener.isRequestValid()) return
        val appWidgetId = launcher.appWidgetHost.allocateAppWidgetId()
        val bound = AppWidgetManager.getInstance(context)
                .bindAppWidgetIdIfAllowed(appWidgetId, info.profile, info.provider, data)
        if (bound) {
            onBound(info, spec, replace, appWidgetId, widgetAddListener)
            return
        }
        pendingBind = PendingBind(info, spec, replace, appWidgetId, widgetAddListener)
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER_PROFILE, info.profile)
        val ask = Intent(context, BindWidgetActivity::class.java).putExtra(BindWidgetActivity.EXTRA_BIND_INTENT, intent)
        if (context !is Activity) ask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(ask)
    }

    /** The answer to the bind request that [bindWidget] started. */
    fun onBindResult(allowed: Boolean) {
        val pending = pendingBind ?: return
        pendingBind = null
        if (allowed) {
            onBound(pending.info, pending.spec, pending.replace, pending.appWidgetId, pending.listener)
        } else {
            launcher.appWidgetHost.deleteAppWidgetId(pending.appWidgetId)
        }
    }

    /** Stores the new widget (replacing [spec]'s when asked) and tells the listener. */
    private fun onBound(info: AppWidgetProviderInfo, spec: WidgetSpec?, replace: Boolean, appWidgetId: Int,
                        listener: WidgetAddListener?) {
        GlobalScope.launch(Dispatchers.Main) {
            val widget = withContext(Dispatchers.IO) {
                if (replace && spec is HomeWidget) {
                    launcher.database.widgetStore.delete(spec.itemId)
                }
                WidgetEntityCreator(launcher).createWidget(info, appWidgetId, spec?.itemId ?: 0, 0)
            }
            if (replace && spec is HomeWidget) {
                launcher.appWidgetHost.deleteAppWidgetId(spec.widgetId)
            } else {
                // A new widget still has to be put in its place on the home screen.
                val pending = HomeWidget(launcher, widget)
                launcher.home.widgetSelection.pendingWidget = pending
                // The open picker places it; a provider list over the picker closes first. Without
                // a picker (a widget pinned by another app) it is placed at the screen's centre.
                while (launcher.screenStack.top is SecondaryWidgetPreviewScreen) launcher.screenStack.pop()
                val picker = launcher.screenStack.top as? PrimaryWidgetPreviewScreen
                val metrics = launcher.context.resources.displayMetrics
                if (picker != null) picker.onWidgetAttached()
                else WidgetPlacementScreen.launch(launcher, Point(metrics.widthPixels / 2, metrics.heightPixels / 2), pending)
            }
            listener?.onWidgetBound(appWidgetId)
        }
    }

    fun requestCreateWidget(providerInfo: AppWidgetProviderInfo, target: WidgetTarget?) {
        // Runs on the main thread so addWidget is always called there; only the spec lookup is
        // moved to the IO dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            // With no target there is nothing to look up, so the default spec is used without
            // leaving the main thread.
            if (target == null) {
                addWidget(providerInfo, specStore.defaultSpec())
                return@launch
            }
            // Fall back to the default spec when none is found for the target
            val spec = withContext(Dispatchers.IO) {
                specStore.findSpec(target.id, false)
            } ?: specStore.defaultSpec()
            addWidget(providerInfo, spec)
        }
    }

    /**
     * Asks the user to confirm replacing a favorites widget.
     */
    private class ReplaceWidgetPrompt(
        private val host: WidgetHostSource, private val manager: WidgetManager,
        private val activity: Activity
    ) : (DialogConfig.DialogBuilder) -> Unit {

        override fun invoke(builder: DialogConfig.DialogBuilder) {
            // Title
            builder.setTitleResource(R.string.dialog_widgets_favorites_replace_title)

            // Message
            builder.setMessage(R.string.dialog_widgets_favorites_replace_text)

            // The provider info, spec, replace flag and listener are read from host when the
            // button is pressed, not when the prompt is built.
            builder.setPositiveButton(R.string.dialog_widgets_favorites_replace_positive) { _, _ ->
                with(manager) {
                    addWidget(host.getProviderInfo(), host.getWidgetSpec(),
                        replace = host.shouldReplace(), favorite = false,
                        onAdded = host.getAddListener(), activity = activity)
                }
            }

            // Cancel
            builder.setNegativeButton(R.string.dialog_widgets_favorites_replace_negative)
        }
    }

    companion object {
        const val REQUEST_BIND_WIDGET = 4355
    }
}
