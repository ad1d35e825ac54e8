// Stand-in for the switch preference of the ModernAndroidPreferences library
// (de.Maxr1998.modernpreferences) as the Sesame settings screen uses it. Only the members the
// launcher calls exist, and the settings screen redraws it through onRebind.
package de.Maxr1998.modernpreferences.preferences

open class SwitchPreference(val key: String) {
    /** Whether the switch is on. */
    var checked: Boolean = false

    /** Called when the preference has to be drawn again. */
    var onRebind: ((SwitchPreference) -> Unit)? = null

    /** Asks the screen showing this preference to draw it again. */
    fun requestRebind() {
        onRebind?.invoke(this)
    }
}
