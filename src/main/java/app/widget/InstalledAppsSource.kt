package app.widget

/** A source of the installed apps (AppModel). */
interface InstalledAppsSource {
    /** The installed apps, loaded from the package manager (blocking). */
    fun loadInstalledApps(): List<ShortcutInfo2>
}
