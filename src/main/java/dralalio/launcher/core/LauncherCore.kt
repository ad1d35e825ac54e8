package dralalio.launcher.core

/** The hub under the name the search bar and the immersive activities use. */
typealias LauncherCore = LauncherContext
