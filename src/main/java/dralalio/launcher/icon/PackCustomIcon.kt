package dralalio.launcher.icon

/** The icon pack [packageName] draws the item's icon as it maps it. */
class PackCustomIcon(packageName: String) : CustomIcon(packageName)
