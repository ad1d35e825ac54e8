package common

import app.widget.IconInfo

/**
 * An item whose icon the user can change: its key on the home list and the app activity of one
 * profile it belongs to.
 */
abstract class ShortcutInfo(val key: IconInfo, val componentKey: ComponentKey) {
    /** True while the item shows an icon the user picked. */
    var hasCustomIcon: Boolean = false
}
