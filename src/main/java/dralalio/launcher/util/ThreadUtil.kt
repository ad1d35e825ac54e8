package dralalio.launcher.util

/** Thread helpers under the names the purchase code calls them by. */
object ThreadUtil {
    fun <T> fastLazy(initializer: () -> T): Lazy<T> = LauncherUtil.lazy(initializer)

    fun assertMainThread() = LauncherUtil.assertOnMainThread()
}
