package common

/** The platform feature flags under the name the notification item imports them by. */
typealias CurrentFeatureFlags = dralalio.launcher.util.FeatureFlags
