package dralalio.launcher.shortcut

import app.widget.IconInfo
import common.ComponentKey
import common.ShortcutInfo

/** A shortcut of an app (item type 2), stored in the Shortcut table under [id]. */
class DeepShortcutInfo(id: Int, componentKey: ComponentKey) : ShortcutInfo(IconInfo(id, 2), componentKey)
