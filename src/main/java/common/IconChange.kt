package common

import app.IconReloader
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.shortcut.ShortcutEntity

/**
 * Icon updates collected while the database is written; [apply] tells the database observers
 * about each updated item.
 */
class IconChange(private val host: LauncherContext) {
    sealed class Update(val icon: ShortcutInfo)

    /** The app row [app] of [icon] got a new icon. */
    class AppUpdate(icon: ShortcutInfo, val app: Item) : Update(icon)

    /** The shortcut row [shortcut] of [icon] got a new icon. */
    class ShortcutUpdate(icon: ShortcutInfo, val shortcut: ShortcutEntity) : Update(icon)

    private val updates = ArrayList<Update>()

    /** Collects [update]; an [immediate] one is announced right away instead of in [apply]. */
    fun add(update: Update, immediate: Boolean) {
        if (immediate) {
            notify(update)
        } else {
            synchronized(updates) { updates += update }
        }
    }

    fun apply() {
        val pending = synchronized(updates) { updates.toList().also { updates.clear() } }
        pending.forEach { notify(it) }
    }

    private fun notify(update: Update) {
        host.dbObserver.notifyChange(update.icon.key.code, IconReloader.CHANGE_ICON)
    }
}
