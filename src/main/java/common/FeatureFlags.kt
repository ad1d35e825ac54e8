package common

/** The platform feature flags under the name the notification batcher imports them by. */
typealias FeatureFlags = dralalio.launcher.util.FeatureFlags
