package dralalio.launcher.util

/** Hands over a value when asked. */
fun interface Callback<T> {
    fun get(): T
}
