package dralalio.launcher.shortcut

/** A stored shortcut as a launcher item, under the name the manager uses. */
typealias StoredShortcut = ShortcutInfo2
