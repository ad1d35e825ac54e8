package dralalio.launcher.notification

import android.os.UserHandle
import android.service.notification.StatusBarNotification
import app.widget.UserHandle2

/**
 * The posting app of one notification: its package and user, and the queue owner made of both.
 */
class NotificationModel(statusBarNotification: StatusBarNotification) {
    val packageName: String = statusBarNotification.packageName
    val user: UserHandle = statusBarNotification.user

    val owner: UserHandle2
        get() = UserHandle2(packageName, user)
}
