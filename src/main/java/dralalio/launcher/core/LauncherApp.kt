package dralalio.launcher.core

/** The hub under the name the shortcut and Sesame parts use. */
typealias LauncherApp = LauncherContext
