package dralalio.launcher.notification

import app.widget.UserHandle2

internal class NotificationQueue(mCurrent: NotificationItem, private val mOwner: UserHandle2,
                                 private val mHost: NotificationHost) {
    val items = ArrayList<NotificationItem>(8)
    var current: NotificationItem? = null
        private set
    private var mPendingChanged: Boolean = false
    private var mPendingUpdate: Boolean = false

    init {
        enqueue(mCurrent)
    }

    private fun updateCurrent() {
        val oldCurrent = current
        // current stays null when the best item is not expandable, even if the queue has items.
        val newCurrent = pickBest(items)?.takeIf(NotificationItem::isExpandable)

        current = newCurrent
        val changed = !isSame(newCurrent, oldCurrent)

        // With no callback registered the update is held until dispatchPending. The changed flag
        // stays set once true, so a later unchanged update cannot hide an earlier change.
        mHost.callback?.onUpdate(mOwner, changed) ?: run {
            if (!mPendingChanged)
                mPendingChanged = changed
            mPendingUpdate = true
        }
    }

    /*
     * Return the highest ranked notification.
     * Grouped notifications are bundled up together in the list and only one notification of
     * each group is compared.
     */
    private fun pickBest(list: List<NotificationItem>): NotificationItem? {
        // An empty list gives null, and a single item wins without comparison.
        if (list.size < 2)
            return list.getOrNull(0)
        var top: NotificationItem? = null

        /*
         * The criteria for the top notification are the following in order:
         *
         * 1) Notifications that have not been shown yet
         * 2) Grouped notifications
         * 3) The highest ranked notification
         */
        var group: String? = null
        list.forEachIndexed { index, n ->
            val nGroup = n.group
            // Only the first item of a run sharing a non-null group is compared. Null groups never
            // match, so ungrouped items are always compared.
            if (group != null && group == nGroup)
                return@forEachIndexed

            /* A grouped notification only counts when at least two of its group follow it */
            if (n.isGrouped) {
                val count = list.asSequence().drop(index + 1).takeWhile {
                    it.group == nGroup
                }.count()
                if (count < 2)
                    return@forEachIndexed
            }

            /* Compare the two notifications */
            val best = top
            top = when {
                best == null -> n
                isBetter(n, best) -> n
                else -> best
            }
            group = nGroup
        }
        return top
    }

    private fun isBetter(n: NotificationItem, other: NotificationItem): Boolean {
        // Unshown beats shown, then grouped beats ungrouped, and only then rank decides.
        if (n.isShown != other.isShown)
            return other.isShown
        if (n.isGrouped != other.isGrouped)
            return n.isGrouped
        return n.isRankedBefore(other)
    }

    private fun isSame(a: NotificationItem?, b: NotificationItem?): Boolean = when {
        a === b -> true
        a == null || b == null -> false
        else -> a.isDuplicateOf(b)
    }

    /* Return true if the notification was removed from the queue */
    fun remove(item: NotificationItem): Boolean {
        if (items.remove(item)) {
            updateCurrent()
            return true
        }
        return false
    }

    fun dispatchPending(callback: NotificationHost.Callback) {
        if (!mPendingUpdate)
            return
        callback.onUpdate(mOwner, mPendingChanged)
        // Flags are cleared only after the callback returns.
        mPendingUpdate = false
        mPendingChanged = false
    }

    /* Return true if added to the queue and was not a replacement */
    fun enqueue(item: NotificationItem): Boolean {
        val items = items
        if (items.isEmpty()) {
            items.add(item)
            updateCurrent()
            return true
        }

        // Removing an equal item first makes a re-enqueue a replacement and keeps duplicates out.
        // The item goes after every item it does not sort before, so ties keep arrival order.
        val replace = items.remove(item)
        val index = items.asSequence().takeWhile { !item.isSortedBefore(it) }.count()
        items.add(index, item)

        updateCurrent()
        return !replace
    }

    fun clear() {
        if (items.isEmpty())
            return
        items.clear()
        updateCurrent()
    }

    /* Mark all queued notifications as shown while the current one has not been shown */
    fun expireItems() {
        val cur = current
        if (cur != null && !cur.isShown) {
            items.forEach {
                it.markShown()
            }
        }
    }

    companion object
}
