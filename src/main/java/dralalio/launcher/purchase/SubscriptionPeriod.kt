package dralalio.launcher.purchase

/** The billing period under the name the verification code gives it. */
typealias SubscriptionPeriod = BillingPeriod
