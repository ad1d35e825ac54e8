package app.widget

/** A source of the installed apps (AppModel). */
interface vqG1PCa91Sijfx0YbO6ox0Or6i4 {
    /** The installed apps, loaded from the package manager (blocking). */
    fun ocyUjwq663EgZ1MjALo(): List<ShortcutInfo2>
}
