package dralalio.launcher.core

/** The hub under the name the icon code gives it. */
typealias LauncherActivity = LauncherContext
