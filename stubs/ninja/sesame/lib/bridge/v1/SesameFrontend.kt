// Stand-in for the Sesame launcher-integration bridge (ninja.sesame.lib.bridge.v1), which no
// registry serves. The real library talks to the Sesame app (ninja.sesame.app.edge) over IPC;
// that app is not on the device here, so this answers as "not installed": no connection, the
// integration is off, and every query comes back empty. Only the members the launcher calls exist.
package ninja.sesame.lib.bridge.v1

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo

object SesameFrontend {
    private const val EXTRA_CALLER_PACKAGE = "ninja.sesame.lib.bridge.v1.extra.CALLER_PACKAGE"

    private var connection: SesameInitOnComplete? = null

    /** Whether the user switched the integration on inside the Sesame app; without it, never. */
    @JvmStatic
    fun getIntegrationState(context: Context): Boolean = false

    /** There is no service to bind to, so the caller is told at once that it is not connected. */
    @JvmStatic
    fun init(context: Context, callback: SesameInitOnComplete) {
        connection = callback
        callback.onDisconnect()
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

    @JvmStatic
    fun search(query: String, offset: Int, limit: Int, includeApps: Boolean,
               callback: SuggestOnComplete?, suggestLimit: Int): SearchResults? = null

    /** The Sesame app would ask the user; without it the change cannot be made. */
    @JvmStatic
    fun setIntegrationState(context: Context, enabled: Boolean, callback: IntegrationOnComplete) {
        callback.onComplete(false)
    }

    @JvmStatic
    fun getRecentAppShortcuts(packageName: String?, includeSuggestions: Boolean, limit: Int): List<SesameShortcut> =
            emptyList()

    @JvmStatic
    fun getRecentApps(limit: Int): List<SesameShortcut> = emptyList()

    @JvmStatic
    fun getShortcutInfo(context: Context, shortcut: SesameShortcut?): ShortcutInfo? = null

    @JvmStatic
    fun getRecentComponentShortcuts(component: ComponentName, includeSuggestions: Boolean, limit: Int): List<SesameShortcut> =
            emptyList()

    @JvmStatic
    fun createAppConfigIntent(component: ComponentName): Intent? = null

    /** Marks the intent as coming from this launcher. */
    @JvmStatic
    fun addPackageAuth(context: Context, intent: Intent) {
        intent.putExtra(EXTRA_CALLER_PACKAGE, context.packageName)
    }
}
