package dralalio.launcher.core

/** The hub under the name the purchase manager gives it. */
typealias CoreComponent = LauncherContext
