/*
 * Matches an active media session from the system MediaSessionManager to a media-style
 * notification in the listener's model and reports each change to a single SessionListener.
 * refresh registers the listener service for session changes and seeds the controller list.
 * updateControllers replaces that list only when package names or tokens differ, then
 * pickActiveSession takes the first controller, in list order, whose queue holds a media-style
 * item. setNotificationActive adjusts the choice as notifications are posted or removed. Changes
 * made while no SessionListener is set are flagged by pendingNotify and delivered when one is set.
 */
package dralalio.launcher.notification

import android.content.ComponentName
import android.content.Context
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Process
import android.os.UserHandle
import app.widget.UserHandle2

class MediaSessionTracker(private val listener: NotificationListener) {

    interface SessionListener {
        fun onSessionChanged(session: ActiveSession?)
    }

    /**
     * id comes from sessionCounter: it increases whenever a new controller and notification
     * pairing is chosen, and stays the same when only the notification object is refreshed.
     */
    class ActiveSession(
        val controller: MediaController,
        val id: Int,
        val notification: NotificationItem
    )

    /**
     * Stays null if the system service is unavailable; startListening then does nothing.
     */
    private var sessionManager: MediaSessionManager? =
        listener.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager?

    private val componentName: ComponentName = ComponentName(
        listener.packageName,
        listener.javaClass.name
    )
    private val userHandle: UserHandle = Process.myUserHandle()

    private var controllers: List<MediaController> = emptyList()
    private var activeSession: ActiveSession? = null
    private var sessionCounter = 0
    private var activeNotification: NotificationItem? = null
    private var callback: SessionListener? = null
    /**
     * Set when a change happens while no callback is set, so the next setSessionListener can
     * deliver it.
     */
    private var pendingNotify = false

    private fun pickActiveSession() {
        if (controllers.isNotEmpty()) {
            for (controller in controllers) {
                // The queue is looked up by the controller's package under this process's user
                // handle.
                val handle = UserHandle2(controller.getPackageName(), userHandle)
                val queue = listener.model.queueFor(handle) ?: continue
                for (item in queue.items) {
                    if (item.isMediaStyle) {
                        activeNotification = item
                        activeSession = ActiveSession(controller, ++sessionCounter, item)
                        notifyChanged()
                        return
                    }
                }
            }
        }

        // Reached when no controller has a media-style item; listeners are still told, with a null
        // session.
        activeNotification = null
        activeSession = null
        notifyChanged()
    }

    private fun startListening() {
        try {
            val mgr = sessionManager
            if (mgr != null) {
                // Failures from the session manager, such as a SecurityException when access is
                // not granted, are only printed, leaving the state unchanged.
                mgr.addOnActiveSessionsChangedListener(listener, componentName, listener.handler)
                val activeSessions = mgr.getActiveSessions(componentName)
                updateControllers(activeSessions)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isSameSessions(
        first: List<MediaController>,
        second: List<MediaController>
    ): Boolean {
        if (first.isEmpty() && second.isEmpty()) {
            return true
        }

        if (first.size != second.size) {
            return false
        }

        // Compares pairwise in order, so [A, B] against [B, A] counts as a change and triggers a
        // new pick.
        var i = 0
        for (controller in first) {
            val other = second[i]
            if (controller.getPackageName() != other.getPackageName()) {
                return false
            }
            if (controller.getSessionToken() != other.getSessionToken()) {
                return false
            }
            ++i
        }
        return true
    }

    private fun notifyChanged() {
        val ret = callback
        if (ret != null) {
            // Delivered synchronously on the calling thread.
            ret.onSessionChanged(activeSession)
        } else {
            pendingNotify = true
        }
    }

    val currentSession: ActiveSession?
        get() = activeSession

    fun setSessionListener(newListener: SessionListener?) {
        callback = newListener
        // Only the latest session is delivered, not each missed change. Setting null leaves the
        // pending flag untouched.
        if (newListener != null && pendingNotify) {
            newListener.onSessionChanged(activeSession)
            pendingNotify = false
        }
    }

    fun updateControllers(newControllers: List<MediaController>) {
        // Unchanged lists return early; for example, two empty lists after release skip the pick.
        if (isSameSessions(controllers, newControllers)) {
            return
        }
        controllers = newControllers
        pickActiveSession()
    }

    fun setNotificationActive(item: NotificationItem, active: Boolean) {
        if (active) {
            if (controllers.isEmpty()) {
                return
            }

            // Refresh the current session with the updated notification
            val current = activeNotification
            // An equivalent notification replaces the stored one but keeps the same controller and
            // id, so listeners see a refresh rather than a new session.
            if (current != null && item.isEquivalentTo(current)) {
                activeNotification = item

                val currentSession = activeSession
                if (currentSession != null) {
                    activeSession = ActiveSession(currentSession.controller, sessionCounter, item)
                    notifyChanged()
                }

                return
            }

            if (!item.isMediaStyle) {
                return
            }

            // A non-equivalent media-style item takes over from the first controller with the same
            // package, even if another session was already active.
            for (controller in controllers) {
                if (item.getNotificationModel().packageName == controller.getPackageName()) {
                    activeNotification = item
                    activeSession = ActiveSession(controller, ++sessionCounter, item)
                    notifyChanged()
                    return
                }
            }
        } else {
            val current = activeNotification
            // Removal matters only for the active notification; a replacement is then sought in
            // every controller's queue, so the session can move to a different controller.
            if (current != null && current.isDuplicateOf(item)) {
                activeNotification = null

                if (!controllers.isEmpty()) {
                    for (controller in controllers) {
                        val handle = UserHandle2(
                            controller.getPackageName(),
                            userHandle
                        )
                        val queue = listener.model.queueFor(handle)
                        if (queue != null) {
                            val items = queue.items
                            if (items != null) {
                                var newItem: NotificationItem? = null
                                val it = items.iterator()
                                while (true) {
                                    if (!it.hasNext()) {
                                        break
                                    }
                                    val next = it.next()
                                    if (next.isMediaStyle) {
                                        newItem = next
                                        break
                                    }
                                }
                                val found = newItem
                                if (found != null) {
                                    activeNotification = found
                                    activeSession =
                                        ActiveSession(controller, ++sessionCounter, found)
                                    notifyChanged()
                                    return
                                }
                            }
                        }
                    }
                }

                // No controller had another media-style item, so the session is cleared.
                activeSession = null
                notifyChanged()
            }
        }
    }

    fun refresh() {
        startListening()
    }

    /**
     * Listeners are notified of the null session before the controller list is emptied. The
     * callback stays set, and a later refresh starts listening again.
     */
    fun release() {
        sessionManager?.removeOnActiveSessionsChangedListener(listener)
        activeNotification = null
        activeSession = null
        notifyChanged()
        controllers = emptyList()
    }
}
