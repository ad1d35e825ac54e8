package dralalio.launcher.notification

import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.service.notification.NotificationListenerService
import android.util.Log
import app.widget.BaseItem
import app.widget.KeySource
import app.widget.UserHandle2
import dralalio.launcher.core.LauncherContext

/**
 * The notification model: one queue per app and user, fed by the connected NotificationListener,
 * and the callback that hears of every queue update.
 */
class NotificationHost(private val context: Context) {

    interface Callback {
        fun onUpdate(owner: UserHandle2, changed: Boolean)
    }

    private val queues = LinkedHashMap<UserHandle2, NotificationQueue>()

    /** The list position of the notification the user last expanded, -1 for none. */
    var expandedPosition: Int = -1

    /** Stable ids of the cards the user has expanded. */
    private val expanded = HashSet<Long>()

    /** The stable id of each app's card, kept while the app has notifications so its expansion lasts. */
    private val cardIds = HashMap<UserHandle2, Long>()

    /** The connected listener service, null while notification access is off or not yet bound. */
    var listener: NotificationListener? = null
        internal set

    /**
     * Setting a callback hands it every update the queues held while none was set.
     */
    var callback: Callback? = null
        set(value) {
            field = value
            if (value != null) {
                for (queue in queues.values.toList()) queue.dispatchPending(value)
            }
        }

    val isInitialized: Boolean
        get() = listener != null

    internal fun allQueues(): Iterable<NotificationQueue> = queues.values.toList()

    internal fun queueFor(owner: UserHandle2): NotificationQueue? = queues[owner]

    /** The current item of every queue that has one. */
    fun currentItems(): List<NotificationItem> = queues.values.mapNotNull { it.current }

    /** Returns true when the item was new to its queue. */
    fun enqueue(item: NotificationItem): Boolean {
        val owner = item.getNotificationModel().owner
        val queue = queues[owner]
        if (queue == null) {
            queues[owner] = NotificationQueue(item, owner, this)
            return true
        }
        return queue.enqueue(item)
    }

    fun remove(item: NotificationItem): Boolean {
        val owner = item.getNotificationModel().owner
        val queue = queues[owner] ?: return false
        val removed = queue.remove(item)
        if (queue.items.isEmpty()) {
            queues.remove(owner)
            cardIds.remove(owner)?.let { expanded.remove(it) }
        }
        return removed
    }

    /** Finds the queued item posted under the given key. */
    fun find(key: String): NotificationItem? {
        val hash = key.hashCode()
        for (queue in queues.values) {
            for (item in queue.items) {
                if (item.matches(key, hash)) return item
            }
        }
        return null
    }

    fun contains(item: NotificationItem): Boolean =
        queues[item.getNotificationModel().owner]?.items?.contains(item) == true

    fun clear() {
        for (queue in queues.values.toList()) queue.clear()
        queues.clear()
    }

    /** Marks the queued items of every app as shown. */
    fun expireItems() {
        for (queue in queues.values) queue.expireItems()
    }

    /** Flips the expanded state of a card; returns true when it is now expanded. The callback hears of it as an update of the card's app. */
    fun toggle(id: Long, grouped: Boolean): Boolean {
        val nowExpanded = expanded.add(id)
        if (!nowExpanded) expanded.remove(id)
        cardIds.entries.firstOrNull { it.value == id }?.let { callback?.onUpdate(it.key, false) }
        return nowExpanded
    }

    fun isExpanded(id: Long): Boolean = id in expanded

    /** Whether the item is the card of an app with several notifications, which its expand button opens. */
    fun hasMore(item: NotificationItem): Boolean =
        queues[item.getNotificationModel().owner]?.let { it.current == item && it.items.size > 1 } == true

    /**
     * The home-list rows of an app's current notification: its card and, while the card of an app
     * with several notifications is expanded, the app's other notifications under it.
     */
    internal fun cards(ctx: LauncherContext, current: NotificationItem): List<BaseItem> {
        val owner = current.getNotificationModel().owner
        val id = cardIds.getOrPut(owner) { KeySource.generator.nextKey() }
        val rows = arrayListOf<BaseItem>(card(ctx, current, id))
        if (hasMore(current) && isExpanded(id)) {
            queues[owner]?.items?.filter { it != current && it.isExpandable }?.mapTo(rows) { card(ctx, it, KeySource.generator.nextKey()) }
        }
        return rows
    }

    private fun card(ctx: LauncherContext, item: NotificationItem, id: Long) =
        ExpandableNotificationItem(ctx, NotificationActionItem(ctx, item, item.getOrCreateHolder(), id.toInt(), false, false), item)

    /**
     * Reloads every notification from a connected listener; without one, asks the system to bind
     * the listener again.
     */
    fun refresh() {
        val connected = listener
        if (connected != null) {
            connected.reload()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(ComponentName(context, NotificationListener::class.java))
        }
    }

    fun dumpDebug() {
        Log.d(TAG, "listener connected: $isInitialized, queues: ${queues.size}")
        for ((owner, queue) in queues) {
            Log.d(TAG, "$owner current=${queue.current}")
            for (item in queue.items) Log.d(TAG, "  ${item.key} shown=${item.isShown} $item")
        }
    }

    companion object {
        private const val TAG = "NotificationHost"
    }
}
