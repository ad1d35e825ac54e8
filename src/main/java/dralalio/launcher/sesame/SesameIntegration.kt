/*
 * Connects the launcher to the Sesame bridge through SesameFrontend and answers its search,
 * shortcut and recent-app queries. refreshEnabled combines three inputs into sesameEnabled: the
 * watched package is installed, the pro flag is set, and a stored permission flag is set. Changing
 * sesameEnabled calls SesameFrontend.init or disconnect, and the init callbacks then set
 * connected. Every bridge query checks isAvailable, which needs sesameEnabled, connected and pro.
 * Two stored flags decide through shouldShow which Sesame prompt the prompt manager displays, and
 * the dialog writes these flags and then reruns the prompts and refreshEnabled.
 */
package dralalio.launcher.sesame

import android.content.ComponentName
import android.content.Intent
import android.text.SpannableStringBuilder
import android.util.LruCache
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApp
import dralalio.launcher.purchase.FeatureFlags
import dralalio.launcher.purchase.ProStatus
import dralalio.launcher.shortcut.SystemShortcutSnapshot
import dralalio.launcher.shortcut.ShortcutSnapshot
import dralalio.launcher.util.LinkHelper
import dralalio.launcher.util.SwitchCaseException
import app.widget.ErrorLog
import common.LifecycleHost
import common.PromptConfig
import common.PromptProvider
import common.PromptType
import common.PromptType.SESAME_PERMISSION_PROMPT
import common.PromptType.SESAME_PRO_PROMOTION
import app.widget.ShortcutRepository
import app.widget.UserHandle2
import common.toActionArray
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import ninja.sesame.lib.bridge.v1.IntegrationOnComplete
import ninja.sesame.lib.bridge.v1.SearchResults
import ninja.sesame.lib.bridge.v1.SesameFrontend
import ninja.sesame.lib.bridge.v1.SesameInitOnComplete
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.SuggestOnComplete

/**
 * The init block subscribes this object to pro status and adds the package observer to host, so
 * callbacks start during construction. The object is also the init callback passed to
 * SesameFrontend.init and the provider for both Sesame prompt types.
 */
class SesameIntegration(
        private val launcher: LauncherApp,
        host: LifecycleHost
) : SesameInitOnComplete, ProStatus.Listener, PromptProvider {
    private val context = launcher.context
    /**
     * A getter rather than a stored value, so each call reads the launcher's current repository.
     */
    private val repo get() = launcher.repository.appIds

    /**
     * Set only by onConnect and onDisconnect. It can therefore still be false for a while after
     * sesameEnabled becomes true.
     */
    private var connected = false
    /**
     * Starts false, so the first refreshEnabled that computes true calls SesameFrontend.init.
     */
    private var sesameEnabled = false

    /**
     * Each time the watched package resumes or pauses, refreshEnabled and the prompt calls run
     * again. Both flags are cleared only when the package goes away, so an enabled integration or
     * a dismissed prompt is kept across updates, and a new install can prompt again.
     */
    private val sesameObserver = object : LifecycleHost.Observer("ninja.sesame.app.edge") {
        // Install state may have changed, so enablement and both prompt checks are recomputed.
        override fun onResume() {
            super.onResume()
            refreshEnabled()
            showProPromotion()
            showPermissionPrompt()
        }

        // Both stored flags are reset to false before the recheck, and each is written only when
        // it was set. With isPermissionSeen false, refreshEnabled computes false, and shouldShow
        // can again return true for the prompt that fits the pro state.
        override fun onPause() {
            super.onPause()
            if (isPermissionSeen) {
                isPermissionSeen = false
            }
            if (isPromotionDismissed) {
                isPromotionDismissed = false
            }
            refreshEnabled()
            showProPromotion()
            showPermissionPrompt()
        }
    }

    /**
     * Stricter than isIntegrationReady because it also needs connected, through isAvailable.
     */
    val isIntegrationActive
        get() = isAvailable && SesameFrontend.getIntegrationState(context)

    /**
     * Delegated to the observer, which tracks the package name given to its constructor.
     */
    private val isSesameInstalled: Boolean
        get() = sesameObserver.isInstalled

    /**
     * Read from shared preferences on every access. Writes go through the androidx edit helper,
     * which applies by default.
     */
    private var isPermissionSeen: Boolean
        private get() = prefs.getBoolean(SESAME_PERMISSION_SEEN, false)
        private set(value) = prefs.edit { putBoolean(SESAME_PERMISSION_SEEN, value) }

    private var isPromotionDismissed: Boolean
        private get() = prefs.getBoolean(SESAME_PROMOTION_DISMISSED, false)
        private set(value) = prefs.edit { putBoolean(SESAME_PROMOTION_DISMISSED, value) }

    private val prefs get() = launcher.sharedPreferences
    /**
     * Unlike isAvailable, this does not need connected and instead asks the bridge for its
     * integration state. The dialog can therefore report the integration as ready before onConnect
     * arrives.
     */
    val isIntegrationReady
        get() = sesameEnabled && launcher.proStatus.featureFlags.pro && SesameFrontend.getIntegrationState(context)
    /**
     * The guard for every bridge query. Callers get null, an empty list or a silent return while
     * it is false.
     */
    val isAvailable: Boolean
        get() = sesameEnabled && connected && launcher.proStatus.featureFlags.pro
    /**
     * Keyed by shortcut id with room for 512 items. It is built lazily on the first toItem call.
     */
    private val shortcutCache by lazy { LruCache<String, SesameShortcutItem>(512) }
    private val iconLoader by lazy { launcher.services.iconLoader }
    /**
     * Ids start at 1 and are never reused. A shortcut evicted from the cache and converted again
     * receives a new id.
     */
    private val shortcutIds = AtomicInteger(0)

    private fun nextId(): Int = shortcutIds.incrementAndGet()

    init {
        launcher.proStatus.subscribe(this)
        host.addObserver(sesameObserver)
    }

    /**
     * Example: installed, pro and permission seen gives true and calls init. Losing pro later
     * gives false and calls disconnect.
     */
    fun refreshEnabled() {
        setSesameEnabled(isSesameInstalled && launcher.proStatus.featureFlags.pro && isPermissionSeen)
    }

    /**
     * The early return matters because refreshEnabled runs on every resume, pause, pro change and
     * integration change. Without it, each of those calls would repeat init or disconnect.
     */
    private fun setSesameEnabled(enabled: Boolean) {
        if (enabled == sesameEnabled) return
        sesameEnabled = enabled
        if (enabled) {
            SesameFrontend.init(context, this)
        } else {
            SesameFrontend.disconnect(context)
        }
    }

    override fun onConnect() {
        connected = true
    }

    override fun onDisconnect() {
        connected = false
    }

    /**
     * A failed run is reported to ErrorLog. When the bridge is unavailable, the call does nothing.
     */
    fun runAction(shortcut: SesameShortcut) {
        if (!isAvailable) return
        if (!SesameFrontend.runAction(context, shortcut.actions.toActionArray())) {
            ErrorLog.report(context)
        }
    }

    /**
     * Passes the completion callback along with 8 and 4 in the positions where quickSearch passes
     * zeros.
     */
    fun search(query: String, complete: SuggestOnComplete): SearchResults? {
        if (!isAvailable) return null
        return SesameFrontend.search(query, 0, 8, true, complete, 4)
    }

    /**
     * Passes no completion callback, so the caller only gets the returned results.
     */
    fun quickSearch(query: String): SearchResults? {
        if (!isAvailable) return null
        return SesameFrontend.search(query, 0, 0, true, null, 0)
    }

    /**
     * Returning true lets the switch take the new value because the state already matches.
     * Returning false keeps the switch unchanged while the dialog opens. The switch is updated
     * later in setIntegrationState's callback, and the WeakReference keeps the dialog from holding
     * the preference.
     */
    fun setIntegrationEnabled(enabled: Boolean, ui: SwitchPreference): Boolean {
        if (isIntegrationReady == enabled) return true

        showIntegrationDialog(enabled, WeakReference(ui))
        return false
    }

    private fun showPermissionPrompt() {
        launcher.promptManager.show(SESAME_PERMISSION_PROMPT, this)
    }

    private fun showProPromotion() {
        launcher.promptManager.show(SESAME_PRO_PROMOTION, this)
    }

    /**
     * Nothing happens on failure. A successful enable turns HOME_SEARCH on and marks the
     * permission as seen, which hides the permission prompt and lets refreshEnabled compute true.
     * A successful disable leaves both stored flags as they are.
     */
    private fun setIntegrationState(enable: Boolean, ui: WeakReference<SwitchPreference>?) {
        SesameFrontend.setIntegrationState(context, enable, object : IntegrationOnComplete {
            override fun onComplete(success: Boolean) {
                if (!success) return

                if (enable) {
                    launcher.sharedPreferences.edit { putBoolean(HOME_SEARCH, true) }
                    isPermissionSeen = true
                }

                showPermissionPrompt()

                refreshEnabled()
                // ui is null when the dialog was opened from a prompt, and get() is null once the
                // preference has been collected.
                ui?.get()?.apply {
                    checked = isIntegrationReady
                    requestRebind()
                }
            }
        })
    }

    private fun showIntegrationDialog(enable: Boolean, ui: WeakReference<SwitchPreference>?) {
        // Captured once, so the buttons reflect the state at the moment the dialog opened.
        val isIntegrationReady = isIntegrationReady
        val appContext = context
        val pro = launcher.proStatus.featureFlags.pro

        launcher.dialogManager.showDialog {
            setTitleResource(R.string.pref_sesame_integration)
            setAutoDismiss()
            setIconResource(R.drawable.sesame_x_niagara)

            // Only an installed package gets the explanation with a link, the enable button and
            // the preview button. Otherwise the dialog just offers the help article.
            if (isSesameInstalled) {
                val description = appContext.getText(R.string.sesame_integration_explanation)
                val descriptionBuilder = SpannableStringBuilder()
                descriptionBuilder.append(description)
                descriptionBuilder.append('\n')
                LinkHelper.appendLearnMoreLink(appContext, descriptionBuilder, "https://help.example/article/20-sesame-integration")

                // The permission and search-gesture text appears only when a pro user opens the
                // dialog to enable.
                if (pro && enable) {
                    descriptionBuilder.append('\n')
                    descriptionBuilder.append(appContext.getText(R.string.sesame_integration_permission))
                    descriptionBuilder.append(' ')
                    descriptionBuilder.append(appContext.getString(R.string.sesame_integration_search_gesture_enabled, appContext.getString(R.string.pref_search_gesture)))
                }

                setCheckText(descriptionBuilder, true)

                // Non-pro users get a preview button instead of an enable button.
                if (pro) {
                    if (isIntegrationReady) {
                        setPositiveButtonRes(R.string.button_keep_enabled)
                    } else {
                        setPositiveButtonRes(R.string.button_enable) { _, _ ->
                            setIntegrationState(true, ui)
                        }
                    }
                } else {
                    setPreviewButton(launcher.proStatus, false)
                }
            } else {
                setContentResources(R.string.sesame_integration_explanation)
                setPositiveButtonRes(R.string.button_learn_more) { _, _ ->
                    LinkHelper.openCustomTab(appContext, "https://help.example/article/20-sesame-integration")
                }
            }

            // When not ready, declining still records an answer: pro users mark the permission as
            // seen, and other users mark the promotion as dismissed. Showing the prompt again then
            // lets shouldShow hide it.
            if (isIntegrationReady) {
                setNegativeButtonRes(R.string.button_disable) { _, _ ->
                    setIntegrationState(false, ui)
                }
            } else {
                setNegativeButtonRes(R.string.button_keep_disabled) { _, _ ->
                    if (pro) {
                        isPermissionSeen = true
                        showPermissionPrompt()
                    } else {
                        isPromotionDismissed = true
                        showProPromotion()
                    }
                }
            }
        }
    }

    /**
     * The prompts are rechecked before refreshEnabled, and each reads the new pro flag directly.
     */
    override fun onProStatusChanged(flags: FeatureFlags) {
        showPermissionPrompt()
        showProPromotion()
        refreshEnabled()
    }

    /**
     * Both prompts need the package installed, and the pro flag splits them. The promotion shows
     * only without pro and the permission prompt only with pro, so at most one of the two can be
     * true at a time. Any other type throws.
     */
    override fun shouldShow(type: PromptType): Boolean {
        return when (type) {
            SESAME_PRO_PROMOTION ->
                isSesameInstalled && !isPromotionDismissed && !launcher.proStatus.featureFlags.pro
            SESAME_PERMISSION_PROMPT ->
                isSesameInstalled && !isPermissionSeen && launcher.proStatus.featureFlags.pro
            else ->
                throw SwitchCaseException(type)
        }
    }

    /**
     * Both prompts open the dialog to enable it with no switch to update.
     */
    override fun createPrompt(type: PromptType, listener: PromptConfig.Callback): PromptConfig {
        return when (type) {
            SESAME_PRO_PROMOTION ->
                PromptConfig(
                        listener,
                        titleRes = R.string.sesame_pro_promotion_title,
                        button1TextRes = R.string.button_more,
                        button1IconRes = R.drawable.ic_sesame_24dp
                ) { _, _ -> showIntegrationDialog(true, null) }
            SESAME_PERMISSION_PROMPT ->
                PromptConfig(
                        listener,
                        titleRes = R.string.sesame_integration_enable,
                        button1TextRes = R.string.button_more,
                        button1IconRes = R.drawable.ic_sesame_24dp
                ) { _, _ -> showIntegrationDialog(true, null) }
            else -> throw SwitchCaseException(type)
        }
    }

    /**
     * Asks the bridge for 3 recent shortcuts and returns an empty list when unavailable.
     */
    fun getRecentAppShortcuts(): List<SesameShortcut> {
        return if (isAvailable)
            SesameFrontend.getRecentAppShortcuts(null, true, 3)
        else emptyList()
    }

    /**
     * Asks for 4 recent apps and maps each flattened component name to a launcher shortcut id
     * under the current user's serial. Entries with no component, an unparsable name or no
     * matching id are skipped. For example, if 2 of the 4 have no repository entry, 2 ids are
     * returned.
     */
    fun getRecentAppIds(): List<Int> {
        return if (isAvailable) {
            val recentApps = SesameFrontend.getRecentApps(4)
            val serial = launcher.userProfiles.serialNumber()
            buildList {
                for (shortcut in recentApps) {
                    val id = shortcut.componentName?.let { componentName ->
                        ComponentName.unflattenFromString(componentName)?.let {
                            repo.getShortcutId(it.packageName, it.className, serial)
                        }
                    }
                    if (id != null) {
                        add(id)
                    }
                }
            }
        } else emptyList()
    }

    /**
     * A shortcut without an id yields null. A cached item is returned as is, so the same shortcut
     * keeps its item and id while it stays in the cache.
     */
    fun toItem(shortcut: SesameShortcut): SesameShortcutItem? {
        val id = shortcut.id ?: return null

        return shortcutCache.get(id) ?: SesameShortcutItem(launcher, shortcut, nextId(), iconLoader).also {
            shortcutCache.put(shortcut.id, it)
        }
    }

    /**
     * Gated only on the shortcut API level, not on isAvailable.
     */
    fun toSnapshot(repository: ShortcutRepository, shortcut: SesameShortcut?): ShortcutSnapshot? {
        if (!dralalio.launcher.util.ApiLevel.shortcutApi) return null

        return SesameFrontend.getShortcutInfo(context, shortcut)?.let { SystemShortcutSnapshot(launcher, repository, it) }
    }

    /**
     * Asks for up to 8 recent shortcuts for the component. Those without an id are dropped by
     * mapNotNull.
     */
    fun getComponentShortcuts(component: ComponentName): List<SesameShortcutItem> {
        return if (isAvailable) SesameFrontend.getRecentComponentShortcuts(component, true, 8).mapNotNull(::toItem) else emptyList()
    }

    fun getRecentAppItems(): List<SesameShortcutItem> {
        // Up to 512 shortcuts can be asked for, as many as the cache holds, so each keeps its id.
        return if (isAvailable) SesameFrontend.getRecentAppShortcuts(null, true, 512).mapNotNull(::toItem) else emptyList()
    }

    /**
     * Returns null when the bridge is unavailable or the user's profile is not enabled.
     */
    fun getAppConfigIntent(user: UserHandle2): Intent? {
        return if (isAvailable && launcher.userProfiles.isEnabled(user.serialNumber()))
            SesameFrontend.createAppConfigIntent(user.component())
        else
            null
    }

    /**
     * Package authorization is added to the intent before it starts. Nothing happens when the
     * bridge is unavailable.
     */
    fun launchIntent(intent: Intent) {
        if (!isAvailable) return
        SesameFrontend.addPackageAuth(context, intent)
        context.startActivity(intent)
    }

    // The names the shortcut manager calls these by.
    val isEnabled: Boolean get() = isAvailable

    fun createIntent(user: UserHandle2): Intent? = getAppConfigIntent(user)

    fun handleSesameShortcut(shortcut: SesameShortcut) = runAction(shortcut)

    fun handleIntent(intent: Intent) = launchIntent(intent)

    fun getSesameItems(component: ComponentName): List<SesameShortcutItem> = getComponentShortcuts(component)

    fun findItem(repository: ShortcutRepository, shortcut: SesameShortcut?): ShortcutSnapshot? = toSnapshot(repository, shortcut)

    companion object {
        // Keys into the launcher's shared preferences. This class only ever writes HOME_SEARCH as
        // true.
        private const val SESAME_PERMISSION_SEEN = "dralalio.launcher.key.SESAME_PERMISSION_SEEN"
        private const val SESAME_PROMOTION_DISMISSED = "dralalio.launcher.key.SESAME_PROMOTION_DISMISSED"
        private const val HOME_SEARCH = "dralalio.launcher.key.HOME_SEARCH"
    }
}
