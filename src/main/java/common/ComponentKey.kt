package common

import android.content.ComponentName
import android.os.UserHandle

/** An app activity of one user profile. */
data class ComponentKey(val componentName: ComponentName, val user: UserHandle) {
    val packageName: String get() = componentName.packageName
}
