package dralalio.launcher.ui

import android.os.Bundle

/** Screen state kept by the home activity across its own parts. */
class StateHolder {
    private val values = Bundle()

    fun putBoolean(key: String, value: Boolean) = values.putBoolean(key, value)

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = values.getBoolean(key, defaultValue)

    fun clear() = values.clear()
}
