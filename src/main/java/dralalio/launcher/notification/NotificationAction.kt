/*
 * Wraps a notification action's title, icon and PendingIntent in one immutable value that is built
 * only through the companion factories, either from a platform Notification.Action or from a
 * RemoteActionCompat. The factories that take a Context turn the icon into a Drawable, while the
 * one that takes only the action leaves the icon null.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.app.RemoteActionCompat

/**
 * Only the factories that take a Notification.Action set action; fromRemoteAction leaves it null,
 * so callers must not count on it being present.
 */
class NotificationAction private constructor(val action: Notification.Action?,
                                  val title: CharSequence?, val icon: Drawable?,
                                  val intent: PendingIntent?) {
    companion object {
        fun create(action: Notification.Action): NotificationAction? = fromAction(action)

        fun create(action: Notification.Action, context: Context): NotificationAction = fromActionWithContext(action, context)

        fun fromRemoteAction(compat: RemoteActionCompat, context: Context): NotificationAction {
            // A NullPointerException while the icon loads gives an action without an icon instead
            // of failing the whole action.
            val icon = try {
                compat.icon.loadDrawable(context)
            } catch (e: NullPointerException) {
                null
            }
            return NotificationAction(
                    null, compat.title,
                    /* Drop bitmap drawables that have no bitmap */
                    icon?.takeIf {
                        return@takeIf !(it is BitmapDrawable && it.bitmap == null)
                    },
                    compat.actionIntent)
        }

        fun fromAction(action: Notification.Action): NotificationAction? {
            val label = action.title
            // An action with no title yields null, so callers must handle the missing result.
            return if (label != null) NotificationAction(action, label, null,
                    action.actionIntent) else null
        }

        fun fromActionWithContext(action: Notification.Action, context: Context): NotificationAction {
            val icon = action.getIcon()?.loadDrawable(context)
            return NotificationAction(action, action.title, icon, action.actionIntent)
        }
    }
}
