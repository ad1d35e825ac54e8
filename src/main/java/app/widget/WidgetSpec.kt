package app.widget

import android.content.ComponentName
import android.os.UserHandle
import dralalio.launcher.core.AppCore

/** A list item that stands for one activity of an app; that activity's shortcuts are listed under it. */
abstract class WidgetSpec(core: AppCore, user: UserHandle2, iconInfo: IconInfo) : ShortcutInfo2(core, user, iconInfo) {

    /** The activity, for the user it belongs to. */
    class Pkg(val user: UserHandle, val component: ComponentName) {
        val packageName: String get() = component.packageName
        val activityName: String get() = component.className
    }

    val pkg: Pkg get() = Pkg(user.user, user.component())

    val id: Int get() = itemId
}
