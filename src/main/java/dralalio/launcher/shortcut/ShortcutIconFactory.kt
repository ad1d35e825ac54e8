package dralalio.launcher.shortcut

import common.ActivityResolver
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconFingerprint
import dralalio.launcher.icon.IconLoader

/** Draws and stores shortcut icons with the launcher's icon loader. */
class ShortcutIconFactory(host: LauncherContext) {
    val iconLoader: IconLoader = host.iconManager.createIconLoader()

    /**
     * Gives [shortcut] the drawn [icon], or its original icon again when there is none. The
     * resolver is kept as callers pass it; the original icon needs no lookup.
     */
    fun applyIcon(shortcut: ShortcutEntity, icon: IconFingerprint?, @Suppress("UNUSED_PARAMETER") resolver: ActivityResolver) {
        val bytes = icon?.bytes
        if (bytes != null) {
            shortcut.setIcon(bytes)
            shortcut.setIconColor(icon.color)
        } else {
            shortcut.setIcon(shortcut.getOriginalIcon())
            shortcut.setIconColor(shortcut.getOriginalIconColor())
        }
    }
}
