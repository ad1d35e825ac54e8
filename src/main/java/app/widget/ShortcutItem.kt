package app.widget

import dralalio.launcher.shortcut.ShortcutInfo2

/** A list item that shows one shortcut; a long click on it launches the shortcut. */
interface ShortcutItem {
    fun shortcutInfo(): ShortcutInfo2
}
