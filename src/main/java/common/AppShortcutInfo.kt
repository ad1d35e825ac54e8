package common

import android.content.ComponentName
import app.widget.IconInfo

/** An app of the app list (item type 0). */
class AppShortcutInfo(id: Int, componentKey: ComponentKey) : ShortcutInfo(IconInfo(id, 0), componentKey) {
    val componentName: ComponentName get() = componentKey.componentName
}
