package dralalio.launcher.purchase

/** Billing period of a pro sku, its fourth part. */
enum class BillingPeriod {
    MONTHLY,
    YEARLY,
    LIFETIME
}
