package base

import dralalio.launcher.core.LauncherContext

/**
 * Brings data kept in older formats up to date: the shortcut list is loaded again (which drops
 * legacy entries) and the saved system state is cleared, so the next start indexes again.
 */
class LegacyUpgrader(private val host: LauncherContext) {
    fun migrate() {
        host.preferences.edit().remove("dralalio.launcher.key.SYSTEM_STATE").apply()
        host.shortcutManager.migrateLegacyShortcuts()
    }
}
