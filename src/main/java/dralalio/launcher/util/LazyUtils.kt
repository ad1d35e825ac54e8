package dralalio.launcher.util

object LazyUtils {
    /** A lazy value for single-thread (main thread) use, without locking. */
    fun <T> fastLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
}
