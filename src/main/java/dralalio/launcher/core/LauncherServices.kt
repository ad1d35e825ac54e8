package dralalio.launcher.core

import dralalio.launcher.notification.NotificationListener

/**
 * Services the launcher's list items reach through the hub.
 */
class LauncherServices(private val launcher: LauncherContext) {

    /** The connected notification listener, null while notification access is off. */
    val info: NotificationListener?
        get() = launcher.notificationHost.listener

    val iconLoader get() = launcher.iconLoader

    /** Remembers the list position of the notification the user expanded. */
    fun setExpandedPosition(position: Int) {
        launcher.notificationHost.expandedPosition = position
    }
}
