package dralalio.launcher.ui

import android.content.ComponentName
import android.graphics.drawable.Drawable
import android.os.UserHandle

/** A launchable activity of an app, as the home list shows it. */
class AppEntry(
    val label: CharSequence,
    val component: ComponentName,
    val user: UserHandle,
    val icon: Drawable?,
    /** The app's row in the App table. */
    val id: Int = 0
)
