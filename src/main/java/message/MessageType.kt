package message

/**
 * The kinds of message the launcher can show in its home list.
 */
enum class MessageType {
    NOTIFICATION_NO_PERMISSION,
    NOTIFICATION_ENABLE_DOTS,
    NOTIFICATION_LISTENER_BROKEN,
    PURCHASE_FAILED,
    PURCHASE_COMPLETE,
    PRO_PROMOTION,
}
