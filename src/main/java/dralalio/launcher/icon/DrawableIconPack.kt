package dralalio.launcher.icon

/** The icon packs that draw shortcut icons, under the name the icon pack manager checks for. */
typealias DrawableIconPack = ShortcutIconProvider
