package dralalio.launcher.icon

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.UserHandle

/** [drawable] with the work-profile badge when [user] is another profile than this one. */
fun wrapIcon(context: Context, drawable: Drawable, user: UserHandle?): Drawable =
        if (user == null || user == Process.myUserHandle()) drawable
        else context.packageManager.getUserBadgedIcon(drawable, user)
