/*
 * Keeps a BillingClient connected. Construction and each service disconnect call tryConnect, which
 * launches a coroutine that starts a connection and waits on a channel for the result delivered
 * through onBillingSetupFinished. An OK result, or a client that is already ready, calls
 * onConnected. After the retry loop, an analytics event records whether the client ended up ready,
 * and the connecting flag is cleared.
 */
package dralalio.launcher.purchase

import app.Analytics
import app.BillingErrors
import dralalio.launcher.util.BRException
import dralalio.launcher.util.LauncherUtil
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BillingConnection(
    private val scope: CoroutineScope,
    private val billingClient: BillingClient,
    private val analytics: Analytics,
    private val onConnected: () -> Unit,
) : BillingClientStateListener {
    companion object

    // Setup results handed over from the billing client to the connecting coroutine
    private val setupResults = Channel<BillingResult>(Channel.UNLIMITED)
    /**
     * Set while a connecting coroutine runs; getAndSet in tryConnect lets only the caller that
     * flips it from false to true launch one.
     */
    private val connecting = AtomicBoolean(false)

    init {
        tryConnect()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // The channel is unbounded, so trySend does not drop a result for lack of room.
        setupResults.trySend(billingResult)
    }

    fun tryConnect() {
        if (!billingClient.isReady && !connecting.getAndSet(true)) {
            scope.launch {
                LauncherUtil.retryWithBackoff(
                    times = 6, initialDelay = 4000L,
                ) { attemptNumber ->
                    if (billingClient.isReady) {
                        onConnected()
                        return@retryWithBackoff
                    }
                    billingClient.startConnection(this@BillingConnection)
                    // Suspends until this attempt's setup callback arrives through the channel.
                    val billingResult = setupResults.receive()
                    when (billingResult.responseCode) {
                        BillingResponseCode.SERVICE_TIMEOUT ->
                            BillingErrors.logError(billingResult)
                        BillingResponseCode.BILLING_UNAVAILABLE ->
                            BillingErrors.logError(billingResult)
                        BillingResponseCode.DEVELOPER_ERROR ->
                            BillingErrors.logError(billingResult)
                        // Disconnected and unlisted codes throw out of the attempt, and only
                        // unlisted ones are also reported; the three codes above are just logged
                        // and end the attempt normally.
                        BillingResponseCode.SERVICE_DISCONNECTED ->
                            throw BRException(billingResult)
                        BillingResponseCode.OK ->
                            onConnected()
                        else ->
                            throw BRException(billingResult).also(BillingErrors::report)
                    }
                }
                // The event follows the client's readiness after the loop, not the last response
                // code.
                val eventName = when (billingClient.isReady) {
                    true -> "billing_connection_successful"
                    false -> "billing_connection_failed"
                }
                analytics.logEvent(eventName)
                connecting.set(false)
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        scope.launch {
            // Waits 8000 ms; tryConnect then skips if the client is ready or an attempt is already
            // running.
            delay(8000L)
            tryConnect()
        }
    }
}
