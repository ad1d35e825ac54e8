package common

/** Kinds of in-home notifications posted on the [EventBus]. */
enum class NotificationType {
    PURCHASE_FAILED,
    PURCHASE_VERIFIED,
    PRO_PROMOTION
}
