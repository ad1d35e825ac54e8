package dralalio.launcher.savesystem

import android.content.Context
import android.content.SharedPreferences

/**
 * Remotely tunable values (flags, numbers, SKU names) kept in their own preference file. A key
 * that was never set reads as null, so callers fall back to their defaults.
 */
class SaveSystem(context: Context) {
    interface Listener {
        fun onValuesChanged()
    }

    private val values: SharedPreferences =
        context.getSharedPreferences("save_system", Context.MODE_PRIVATE)
    private val listeners = mutableListOf<Listener>()
    private val changeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        synchronized(listeners) { listeners.toList() }.forEach { it.onValuesChanged() }
    }

    init {
        values.registerOnSharedPreferenceChangeListener(changeListener)
    }

    fun addListener(listener: Listener) {
        synchronized(listeners) { listeners += listener }
    }

    fun removeListener(listener: Listener) {
        synchronized(listeners) { listeners -= listener }
    }

    fun getString(key: String): String? = values.all[key]?.toString()

    fun getBoolean(key: String): Boolean? = when (val value = values.all[key]) {
        is Boolean -> value
        is String -> value.toBooleanStrictOrNull()
        else -> null
    }

    fun getNumber(key: String): Number? = when (val value = values.all[key]) {
        is Number -> value
        is String -> value.toLongOrNull() ?: value.toDoubleOrNull()
        else -> null
    }

    /** A comma separated list of ints, e.g. "0,7,7"; [default] when unset, null when malformed. */
    fun getIntList(key: String, default: String): List<Int>? =
        (getString(key) ?: default).split(",").map { it.trim().toIntOrNull() ?: return null }
}
