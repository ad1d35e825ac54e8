package app.widget

/** Apps (package and user) whose shortcuts changed. */
class ShortcutChange(val packages: List<PackageUser>)
