// Stand-in for the Sesame launcher-integration bridge (ninja.sesame.lib.bridge.v1), which no
// registry serves. The real library talks to the Sesame app (ninja.sesame.app.edge) over IPC.
// Without that package this answers as "not installed": no connection, the integration is off, and
// every query comes back empty. With the package installed, connecting and switching the
// integration succeed, and queries answer from the shortcuts FakeSesameApp holds (none unless a
// test adds them), matched on the query. The Android shortcuts the Sesame app published are
// looked up in the system's shortcut list (LauncherApps). Only the members the launcher calls exist.
package ninja.sesame.lib.bridge.v1

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.os.Process

object SesameFrontend {
    private const val EXTRA_CALLER_PACKAGE = "ninja.sesame.lib.bridge.v1.extra.CALLER_PACKAGE"

    private const val SESAME_PACKAGE = "ninja.sesame.app.edge"

    private var connection: SesameInitOnComplete? = null

    private fun isInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(SESAME_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Whether the user switched the integration on inside the Sesame app; without it, never. */
    @JvmStatic
    fun getIntegrationState(context: Context): Boolean = isInstalled(context) && FakeSesameApp.integrationEnabled

    /** Connects when the Sesame app is installed; otherwise the caller is told it is not connected. */
    @JvmStatic
    fun init(context: Context, callback: SesameInitOnComplete) {
        if (isInstalled(context)) {
            connection = callback
            callback.onConnect()
        } else {
            callback.onDisconnect()
        }
    }

    @JvmStatic
    fun disconnect(context: Context) {
        val callback = connection ?: return
        connection = null
        callback.onDisconnect()
    }

    /** Runs the first action by starting its intent; false when there is none or nothing handles it. */
    @JvmStatic
    fun runAction(context: Context, actions: Array<ShortcutAction>): Boolean {
        val action = actions.firstOrNull() ?: return false
        return try {
            context.startActivity(Intent(action.intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: SecurityException) {
            false
        }
    }

    /** Known shortcuts whose label contains [query], from [offset]; [limit] 0 or less means all. */
    @JvmStatic
    fun search(query: String, offset: Int, limit: Int, includeApps: Boolean,
               callback: SuggestOnComplete?, suggestLimit: Int): SearchResults? {
        if (connection == null) return null
        val matches = FakeSesameApp.shortcuts()
                .filter { query.isNotEmpty() && it.plainLabel.contains(query, ignoreCase = true) }
                .filter { includeApps || it.type != "appComponent" }
                .drop(offset)
        return SearchResults(if (limit > 0) matches.take(limit) else matches)
    }

    /** The Sesame app would ask the user; without it the change cannot be made. */
    @JvmStatic
    fun setIntegrationState(context: Context, enabled: Boolean, callback: IntegrationOnComplete) {
        if (!isInstalled(context)) {
            callback.onComplete(false)
            return
        }
        FakeSesameApp.integrationEnabled = enabled
        callback.onComplete(true)
    }

    /** Known shortcuts of [packageName] (of any package when null), suggestions only if asked for. */
    @JvmStatic
    fun getRecentAppShortcuts(packageName: String?, includeSuggestions: Boolean, limit: Int): List<SesameShortcut> =
            known(limit) { (packageName == null || it.packageName == packageName) && (includeSuggestions || it.type != "suggestion") }

    /** Known shortcuts that name an app component. */
    @JvmStatic
    fun getRecentApps(limit: Int): List<SesameShortcut> = known(limit) { it.componentName != null }

    /**
     * The Android shortcut the Sesame app published for [shortcut] (same id), as the system's
     * shortcut list holds it; null when there is none or this launcher may not read that list.
     */
    @JvmStatic
    fun getShortcutInfo(context: Context, shortcut: SesameShortcut?): ShortcutInfo? {
        val id = shortcut?.id ?: return null
        val query = LauncherApps.ShortcutQuery().setPackage(SESAME_PACKAGE).setShortcutIds(listOf(id))
                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or
                        LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED)
        return try {
            context.getSystemService(LauncherApps::class.java).getShortcuts(query, Process.myUserHandle())?.firstOrNull()
        } catch (e: IllegalStateException) {
            null
        } catch (e: SecurityException) {
            null
        }
    }

    /** Known shortcuts of [component]'s package. */
    @JvmStatic
    fun getRecentComponentShortcuts(component: ComponentName, includeSuggestions: Boolean, limit: Int): List<SesameShortcut> =
            known(limit) { it.packageName == component.packageName && (includeSuggestions || it.type != "suggestion") }

    /** Nothing is known while no launcher is connected. */
    private fun known(limit: Int, filter: (SesameShortcut) -> Boolean): List<SesameShortcut> =
            if (connection == null) emptyList() else FakeSesameApp.shortcuts().filter(filter).take(limit)

    @JvmStatic
    fun createAppConfigIntent(component: ComponentName): Intent? = null

    /** Marks the intent as coming from this launcher. */
    @JvmStatic
    fun addPackageAuth(context: Context, intent: Intent) {
        intent.putExtra(EXTRA_CALLER_PACKAGE, context.packageName)
    }
}
