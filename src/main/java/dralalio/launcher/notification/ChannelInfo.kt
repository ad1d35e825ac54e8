package dralalio.launcher.notification

/**
 * The ranking snapshot under the name NotificationItem and NotificationContent use for it.
 */
typealias ChannelInfo = RankingInfo
