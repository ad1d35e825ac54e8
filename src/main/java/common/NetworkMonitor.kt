/*
 * Reads connectivity from the active network's info and can suspend a coroutine until a default
 * network becomes available. A network callback is registered only while a caller waits. It is
 * unregistered on the first availability, on cancellation, or when a check right after
 * registration finds the device already online.
 */
package common

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Tells whether the device is online and waits for it to be. */
class NetworkMonitor(context: Context) {
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * When there is no active network info, the device counts as offline.
     */
    @Suppress("DEPRECATION")
    fun isOffline(): Boolean = connectivityManager.activeNetworkInfo?.isConnected != true

    /** Returns once a network is available; at once when already online. */
    suspend fun awaitConnection() {
        if (!isOffline()) return
        suspendCancellableCoroutine<Unit> { continuation ->
            val registered = AtomicBoolean(true)
            lateinit var callback: ConnectivityManager.NetworkCallback
            // Three paths can call finish: the callback, cancellation and the re-check. The
            // AtomicBoolean lets only the first one unregister, so the callback is never
            // unregistered twice.
            val finish = {
                if (registered.getAndSet(false)) {
                    connectivityManager.unregisterNetworkCallback(callback)
                }
            }
            callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    finish()
                    // By now, cancellation or the re-check may already have completed the
                    // continuation, and resuming it a second time would throw.
                    if (continuation.isActive) continuation.resume(Unit)
                }
            }
            connectivityManager.registerDefaultNetworkCallback(callback)
            continuation.invokeOnCancellation { finish() }
            // Checking again after registering covers a network that came up between the first
            // check and the registration.
            if (!isOffline()) {
                finish()
                if (continuation.isActive) continuation.resume(Unit)
            }
        }
    }
}
