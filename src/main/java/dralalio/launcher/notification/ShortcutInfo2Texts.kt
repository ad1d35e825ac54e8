package dralalio.launcher.notification

import android.graphics.drawable.Drawable
import app.widget.ShortcutInfo2

// What the notification-access preview reads from an app item.

val ShortcutInfo2.packageName: String
    get() = user.packageName

/** The app's icon; it may be loaded from disk, so read it off the main thread. */
val ShortcutInfo2.icon: Drawable?
    get() = getIcon()
