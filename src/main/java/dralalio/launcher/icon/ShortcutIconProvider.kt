package dralalio.launcher.icon

import android.graphics.drawable.Drawable
import dralalio.launcher.shortcut.ShortcutEntity

/** An icon pack that can draw a shortcut's icon itself. */
interface ShortcutIconProvider {
    fun getShortcutIcon(entity: ShortcutEntity): Drawable?
}
