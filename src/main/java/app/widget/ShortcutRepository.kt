package app.widget

import android.content.ActivityNotFoundException
import android.content.IntentSender
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.UserHandle
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconLoader
import dralalio.launcher.shortcut.ShortcutCreatorItem
import dralalio.launcher.shortcut.SystemShortcutSnapshot
import dralalio.launcher.shortcut.ShortcutSnapshot
import dralalio.launcher.util.FeatureFlags
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The system's app shortcuts (LauncherApps): query, pin and start them. Only the default launcher
 * may do so; [isReady] tells whether this launcher can.
 */
class ShortcutRepository(private val core: LauncherContext) {

    /** Hears when the pro status changes what shortcut features are offered. */
    interface ProStatusListener {
        fun onProStatusChanged() {}
    }

    private val launcherApps: LauncherApps
        get() = core.context.getSystemService(LauncherApps::class.java)

    private val proStatusListeners = CopyOnWriteArrayList<ProStatusListener>()

    fun registerProStatus(listener: ProStatusListener) {
        proStatusListeners += listener
    }

    fun notifyProStatusChanged() = proStatusListeners.forEach { it.onProStatusChanged() }

    /** True when the platform has app shortcuts and this launcher may use them. */
    fun isReady(): Boolean = FeatureFlags.supportShortcuts && try {
        launcherApps.hasShortcutHostPermission()
    } catch (e: IllegalStateException) {
        false
    } catch (e: SecurityException) {
        false
    }

    /** Every shortcut (dynamic, manifest, pinned) of every app of [user]. */
    fun getShortcutsForUser(user: UserHandle): List<ShortcutSnapshot> =
        query(null, null, user).map { SystemShortcutSnapshot(core, this, it) }

    /** The shortcuts of one app of [user]. */
    fun getShortcuts(packageName: String, user: UserHandle): Collection<ShortcutSnapshot> =
        query(packageName, null, user).map { SystemShortcutSnapshot(core, this, it) }

    fun findShortcut(packageName: String, user: UserHandle, shortcutId: String): ShortcutInfo? =
        query(packageName, listOf(shortcutId), user).firstOrNull()

    /** Starts the shortcut; false when it cannot be started. */
    fun handleLaunch(packageName: String, shortcutId: String, sourceBounds: Rect, options: Bundle, user: UserHandle): Boolean =
        try {
            launcherApps.startShortcut(packageName, shortcutId, sourceBounds, options, user)
            true
        } catch (e: ActivityNotFoundException) {
            false
        } catch (e: IllegalStateException) {
            false
        } catch (e: SecurityException) {
            false
        }

    /** Adds the shortcut [shortcutId] of [user]'s app to the app's pinned shortcuts, or takes it out. */
    fun setPinned(user: UserHandle2, shortcutId: String, pinned: Boolean) {
        val pinnedIds = query(user.packageName, null, user.user, LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED)
            .map { it.id }
        val ids = if (pinned) (pinnedIds + shortcutId).distinct() else pinnedIds - shortcutId
        launcherApps.pinShortcuts(user.packageName, ids, user.user)
    }

    /** The sender that starts the creator activity [info] of another profile (API 26). */
    fun getShortcutIcon(info: LauncherActivityInfo): IntentSender? = launcherApps.getShortcutConfigActivityIntent(info)

    /**
     * Items for the activities that create shortcuts (of [user], or of every profile when null),
     * with icons from [loader]. Listing them needs API 26.
     */
    fun getItems(user: UserHandle?, loader: IconLoader): List<ShortcutInfo2> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return emptyList()
        return (if (user != null) listOf(user) else core.userStore.users)
            .flatMap { launcherApps.getShortcutConfigActivityList(null, it) }
            .map { ShortcutCreatorItem.PinnedShortcutSource(core, it, loader) }
    }

    private fun query(
        packageName: String?,
        shortcutIds: List<String>?,
        user: UserHandle,
        flags: Int = LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or
                LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or
                LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
    ): List<ShortcutInfo> {
        if (!isReady()) return emptyList()
        val query = LauncherApps.ShortcutQuery().setQueryFlags(flags)
        if (packageName != null) query.setPackage(packageName)
        if (shortcutIds != null) query.setShortcutIds(shortcutIds)
        return try {
            launcherApps.getShortcuts(query, user) ?: emptyList()
        } catch (e: IllegalStateException) {
            emptyList()
        } catch (e: SecurityException) {
            emptyList()
        }
    }
}
