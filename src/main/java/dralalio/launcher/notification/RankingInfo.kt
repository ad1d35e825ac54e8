/*
 * Takes a snapshot of a notification's ranking from NotificationListenerService. Each field reads
 * the ranking only when the matching FeatureFlags flag is on, and otherwise takes a fixed default.
 * Importance is the exception: without the channel flag it is derived from the notification's
 * legacy priority. equals and hashCode compare values, so two snapshots can be checked for a
 * change. Smart replies and actions count only by their number, and isAmbient and
 * conversationShortcut are left out of the comparison.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.pm.ShortcutInfo
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import dralalio.launcher.util.FeatureFlags

class RankingInfo(
    notification: StatusBarNotification,
    ranking: NotificationListenerService.Ranking
) {
    /**
     * With the channel flag off this defaults to true, so badges are allowed.
     */
    val canShowBadge: Boolean = if (FeatureFlags.channelApi) ranking.canShowBadge() else true
    val suspended: Boolean = if (FeatureFlags.modernApi) ranking.isSuspended else false
    val matchesInterruptionFilter: Boolean = ranking.matchesInterruptionFilter()
    /**
     * Without the channel flag, channel id, name and the importance read below all fall back,
     * because the channel is not read.
     */
    val channelId: String? = if (FeatureFlags.channelApi) ranking.channel.id else null
    val parentChannelId: String? = if (FeatureFlags.parentChannelApi) ranking.channel.parentChannelId else null
    private val channelName: CharSequence? = if (FeatureFlags.channelApi) ranking.channel.name else null
    private val userImportanceSet: Boolean = if (FeatureFlags.rankingApi) ranking.channel.hasUserSetImportance() else false
    private val userSentiment: Int? = if (FeatureFlags.modernApi) ranking.userSentiment else null
    /**
     * A null list from the ranking, or a flag that is off, gives an empty list, so callers never
     * see null.
     */
    val smartReplies: List<CharSequence> = (if (FeatureFlags.rankingApi) ranking.smartReplies else null) ?: emptyList()
    val smartActions: List<Notification.Action> = (if (FeatureFlags.rankingApi) ranking.smartActions else null) ?: emptyList()
    /**
     * Without the channel flag, importance comes from the priority mapping; for example,
     * PRIORITY_LOW becomes IMPORTANCE_LOW.
     */
    val importance: Int = if (FeatureFlags.channelApi) ranking.importance
    else importanceFromPriority(notification.notification.priority)
    val isAmbient: Boolean = if (FeatureFlags.channelApi) ranking.isAmbient else false
    val conversationShortcut: ShortcutInfo? = if (FeatureFlags.parentChannelApi) ranking.conversationShortcutInfo else null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RankingInfo) return false

        // Only the counts are compared, so two snapshots with different replies of equal number
        // still count as equal.
        if (smartActions.size != other.smartActions.size) return false
        if (smartReplies.size != other.smartReplies.size) return false
        if (canShowBadge != other.canShowBadge) return false
        if (suspended != other.suspended) return false
        if (matchesInterruptionFilter != other.matchesInterruptionFilter) return false
        if (channelId != other.channelId) return false
        if (parentChannelId != other.parentChannelId) return false
        if (channelName != other.channelName) return false
        if (userImportanceSet != other.userImportanceSet) return false
        if (userSentiment != other.userSentiment) return false
        // isAmbient and conversationShortcut are not checked, so snapshots differing only in them
        // are equal.
        if (importance != other.importance) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes exactly the fields that equals compares, with list sizes in place of the lists,
        // so equal snapshots always hash alike.
        var result = canShowBadge.hashCode()
        result = 31 * result + suspended.hashCode()
        result = 31 * result + matchesInterruptionFilter.hashCode()
        result = 31 * result + (channelId?.hashCode() ?: 0)
        result = 31 * result + (parentChannelId?.hashCode() ?: 0)
        result = 31 * result + (channelName?.hashCode() ?: 0)
        result = 31 * result + userImportanceSet.hashCode()
        // A null sentiment hashes like a sentiment of 0, although equals still tells the two
        // apart.
        result = 31 * result + (userSentiment ?: 0)
        result = 31 * result + smartReplies.size
        result = 31 * result + smartActions.size
        result = 31 * result + importance
        return result
    }

    companion object {
        // Maps a legacy notification priority to a channel importance level.
        @Suppress("DEPRECATION")
        fun importanceFromPriority(priority: Int): Int = when (priority) {
            Notification.PRIORITY_LOW -> NotificationManager.IMPORTANCE_LOW
            Notification.PRIORITY_DEFAULT -> NotificationManager.IMPORTANCE_DEFAULT
            // Both HIGH and MAX map to HIGH; every other value, such as PRIORITY_MIN, falls
            // through to MIN.
            Notification.PRIORITY_HIGH, Notification.PRIORITY_MAX -> NotificationManager.IMPORTANCE_HIGH
            else -> NotificationManager.IMPORTANCE_MIN
        }
    }
}
