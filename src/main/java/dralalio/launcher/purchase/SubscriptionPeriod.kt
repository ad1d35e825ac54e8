package dralalio.launcher.purchase

/** Billing period of a pro subscription sku. */
enum class SubscriptionPeriod {
    MONTHLY,
    YEARLY
}
