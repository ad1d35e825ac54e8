package dralalio.launcher.purchase

/** The feature flags under the name the home screen gives them. */
typealias PurchaseState = FeatureFlags
