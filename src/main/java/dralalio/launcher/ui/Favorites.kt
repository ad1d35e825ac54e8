package dralalio.launcher.ui

import android.content.ComponentName
import android.content.SharedPreferences

/** The apps the user starred, kept in the preferences under [KEY]; a preference listener hears about every change. */
class Favorites(private val preferences: SharedPreferences) {
    fun components(): Set<ComponentName> =
        preferences.getStringSet(KEY, emptySet()).orEmpty()
            .mapNotNull { ComponentName.unflattenFromString(it) }.toSet()

    fun contains(component: ComponentName): Boolean = components().contains(component)

    fun toggle(component: ComponentName) {
        val current = preferences.getStringSet(KEY, emptySet()).orEmpty().toMutableSet()
        val name = component.flattenToString()
        if (!current.remove(name)) current.add(name)
        preferences.edit().putStringSet(KEY, current).apply()
    }

    companion object {
        const val KEY = "dralalio.launcher.key.FAVORITES"
    }
}
