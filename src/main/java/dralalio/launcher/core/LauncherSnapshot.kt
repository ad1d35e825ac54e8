package dralalio.launcher.core

/** The eager database snapshot under the name the purchase code gives it. */
typealias LauncherSnapshot = Message
