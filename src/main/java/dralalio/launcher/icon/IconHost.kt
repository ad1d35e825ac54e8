package dralalio.launcher.icon

/**
 * Who asks IconLoader.getIconInfo for an icon, when not the plain app list: decides where the
 * icon's drawable comes from.
 */
sealed class IconHost
