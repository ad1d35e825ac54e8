package dralalio.launcher.notification

import android.content.SharedPreferences
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Handler
import android.os.Looper
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import common.NotificationPrefs
import dralalio.launcher.core.LauncherApplication

/**
 * The notification access service. Once the user grants access, the system binds it; it feeds
 * every posted and removed notification into the launcher's NotificationHost, snoozes the ones
 * the LowPriorityBatcher holds back and pairs media notifications with their sessions.
 */
class NotificationListener : NotificationListenerService(), MediaSessionManager.OnActiveSessionsChangedListener {

    lateinit var preferences: SharedPreferences
        private set

    val handler = Handler(Looper.getMainLooper())

    lateinit var model: NotificationHost
        private set

    /** Posts the access notices again whenever the listener connects or disconnects. */
    private lateinit var notices: NotificationDialogFactory

    /** Whether every dismissible notification opened from the launcher is dismissed, not only auto-cancel ones; off unless set. */
    val isAutoCancel: Boolean
        get() = preferences.getBoolean(PREF_KEY_DISMISS_ON_OPEN, false)

    private var batcher: LowPriorityBatcher? = null
    private var mediaTracker: MediaSessionTracker? = null

    override fun onCreate() {
        super.onCreate()
        val launcher = LauncherApplication.getOrCreateInstance(applicationContext)
        preferences = launcher.preferences
        model = launcher.notificationHost
        notices = launcher.notificationDialogs
        NotificationPrefs.attach(preferences)
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        model.listener = this
        batcher = LowPriorityBatcher(this)
        mediaTracker = MediaSessionTracker(this)
        reload()
        mediaTracker?.refresh()
        notices.postNotices()
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        batcher?.stop()
        batcher = null
        mediaTracker?.release()
        mediaTracker = null
        if (model.listener === this) model.listener = null
        model.clear()
        notices.postNotices()
    }

    override fun onDestroy() {
        batcher?.stop()
        mediaTracker?.release()
        if (::model.isInitialized && model.listener === this) model.listener = null
        super.onDestroy()
    }

    /** Whether the user wants notifications in the launcher (the access dialogs store it). */
    private val enabled: Boolean
        get() = preferences.getBoolean(DialogConfig.PREF_KEY_NOTIFICATIONS_ENABLED, true)

    /**
     * Rebuilds every queue from the notifications the system currently shows; with notifications
     * turned off in the launcher the queues stay empty.
     */
    fun reload() {
        model.clear()
        if (!enabled) return
        val active = try {
            activeNotifications
        } catch (e: SecurityException) {
            null
        } ?: return
        val rankingMap = currentRanking
        for (sbn in active) {
            post(sbn, rankingMap)
        }
    }

    override fun onNotificationPosted(sbn: StatusBarNotification, rankingMap: RankingMap?) {
        post(sbn, rankingMap)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification, rankingMap: RankingMap?) {
        val item = model.find(sbn.key) ?: return
        model.remove(item)
        mediaTracker?.setNotificationActive(item, false)
    }

    override fun onActiveSessionsChanged(controllers: List<MediaController>?) {
        mediaTracker?.updateControllers(controllers ?: emptyList())
    }

    private fun post(sbn: StatusBarNotification, rankingMap: RankingMap?) {
        if (!enabled) return
        val ranking = Ranking()
        if (rankingMap == null || !rankingMap.getRanking(sbn.key, ranking)) return
        val item = NotificationItem(applicationContext, sbn, RankingInfo(sbn, ranking))
        if (batcher?.shouldSnooze(item) == true) return
        model.enqueue(item)
        mediaTracker?.setNotificationActive(item, true)
    }

    companion object {
        private const val PREF_KEY_DISMISS_ON_OPEN = "dralalio.launcher.key.DISMISS_NOTIFICATIONS_ON_OPEN"
    }
}
