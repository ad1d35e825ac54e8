/*
 * Checks which setup answers from a billing client make BillingConnection stop trying and which
 * make it connect. A fake BillingClient answers every startConnection on the spot with one fixed
 * response code. connect() reports three things: how often setup was started, how often the
 * connected callback ran, and which analytics events were logged. Dispatchers.Unconfined runs the
 * connection's coroutines on the calling thread until they first suspend, so that work happens
 * inside the constructor call. The case checked is BILLING_UNAVAILABLE.
 */
package dralalio.launcher.purchase

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The connection rules: which setup answers end the attempts and which connect. */
@RunWith(RobolectricTestRunner::class)
class BillingConnectionTest {
    /** A client whose setup always answers [code]. */
    private class Client(private val code: Int) : BillingClient() {
        /**
         * Counts startConnection calls and is returned by connect().
         */
        var starts = 0
        /**
         * Ready only after at least one start that answered OK.
         */
        override fun isReady() = code == BillingResponseCode.OK && starts > 0
        /**
         * Answers synchronously, inside the call, rather than on a later callback.
         */
        override fun startConnection(listener: BillingClientStateListener) {
            starts++
            listener.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(code).build())
        }
        override fun endConnection() = Unit
        /**
         * The purchase query and the billing flow throw if reached; the other queries do nothing.
         */
        override fun queryPurchases(skuType: String) = throw UnsupportedOperationException()
        override fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) = Unit
        override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = Unit
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = throw UnsupportedOperationException()
        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) = Unit
    }

    /**
     * Returns (setup starts, connected callbacks, analytics events) for one fresh client.
     */
    private fun connect(code: Int): Triple<Int, Int, List<String>> {
        val client = Client(code)
        val analytics = app.Analytics(RuntimeEnvironment.getApplication())
        var connected = 0
        // The lambda is the connected callback; the connection object itself is not kept.
        BillingConnection(CoroutineScope(Dispatchers.Unconfined), client, analytics) { connected++ }
        return Triple(client.starts, connected, analytics.events)
    }

    @Test
    fun billingUnavailableIsNotRetried() {
        // BILLING_UNAVAILABLE is expected to give one start, no connection and a single
        // billing_connection_failed event.
        assertEquals(Triple(1, 0, listOf("billing_connection_failed")), connect(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE))
    }
}
