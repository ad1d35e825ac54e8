package dralalio.launcher.core

/** The hub under the name the notification dialogs use for it. */
typealias LauncherModel = LauncherContext
