/*
 * Builds notifications, StatusBarNotifications and their Ranking entries in the shape the listener
 * service receives them, so tests can drive NotificationListener and NotificationItem without a
 * notification manager. Ranking fields are set by reflection, and each ranking carries its
 * notification's key so a RankingMap can be looked up by that key.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Process
import android.service.notification.NotificationListenerService.Ranking
import android.service.notification.NotificationListenerService.RankingMap
import android.service.notification.StatusBarNotification
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers.setField

/** Posted notifications and their system ranking, as the listener service receives them. */
internal object NotificationFixtures {
    val context: Context get() = RuntimeEnvironment.getApplication()

    fun notification(title: String = "Ann", text: String = "Hello", build: Notification.Builder.() -> Unit = {}): Notification =
        Notification.Builder(context, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title).setContentText(text).apply(build).build()

    /**
     * Package and op package are the same, the tag is null and the user is the current one, so
     * within a package distinct ids give distinct keys.
     */
    fun sbn(id: Int, n: Notification = notification(), pkg: String = "com.example.chat") =
        StatusBarNotification(pkg, pkg, id, null, 1000, 0, n, Process.myUserHandle(), null, System.currentTimeMillis())

    fun ranking(sbn: StatusBarNotification, importance: Int = NotificationManager.IMPORTANCE_DEFAULT) = Ranking().also {
        setField(it, "mKey", sbn.key)
        setField(it, "mImportance", importance)
        // Each ranking matches the interruption filter and carries a channel with the builder's
        // channel id, at the given importance.
        setField(it, "mMatchesInterruptionFilter", true)
        setField(it, "mChannel", NotificationChannel("chat", "Chat", importance))
    }

    /**
     * Every notification passed in gets the same importance.
     */
    fun rankings(vararg sbns: StatusBarNotification, importance: Int = NotificationManager.IMPORTANCE_DEFAULT) =
        RankingMap(sbns.map { ranking(it, importance) }.toTypedArray())

    /**
     * Wraps one notification with its own ranking, as the notification host holds it.
     */
    fun item(sbn: StatusBarNotification, importance: Int = NotificationManager.IMPORTANCE_DEFAULT) = NotificationItem(context, sbn, RankingInfo(sbn, ranking(sbn, importance)))
}
