package dralalio.launcher.core

/** The hub under the name the widget picker uses. */
typealias Launcher = LauncherContext
