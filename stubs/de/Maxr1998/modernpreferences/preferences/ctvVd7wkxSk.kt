// Stand-in for a class of the ModernAndroidPreferences library (de.Maxr1998.modernpreferences)
// whose name is scrambled here, so no published artifact provides it: a two-state (switch)
// preference as the Sesame settings screen uses it. Only the members the launcher calls exist.
package de.Maxr1998.modernpreferences.preferences

open class ctvVd7wkxSk(val key: String) {
    /** Whether the switch is on. */
    var checked: Boolean = false
        private set

    /** Called when the preference has to be drawn again. */
    var onRebind: ((ctvVd7wkxSk) -> Unit)? = null

    /** Sets the switch state. */
    fun faWCV0dqxQ9GX69pCEKnx(checked: Boolean) {
        this.checked = checked
    }

    /** Asks the screen showing this preference to draw it again. */
    fun Rn4w93DVuWmDEwjde14U9wXMVNV() {
        onRebind?.invoke(this)
    }
}
