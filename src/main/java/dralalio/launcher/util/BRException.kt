/*
 * Wraps a billing result as an exception whose message comes from the formatter, or reads "result
 * is null", and classifies its response code.
 */
package dralalio.launcher.util

import app.widget.BillingResultFormatter
import com.android.billingclient.api.BillingResult

class BRException(private val billingResult: BillingResult?) : Exception(
        billingResult?.let { BillingResultFormatter.describe(billingResult) } ?: "result is null") {
    val isTransientError: Boolean
        get() {
            return with(billingResult?.responseCode) {
                // A null result gives a null code, so it is never transient.
                this == 6 || this == 2
            }
        }

    /** SERVICE_UNAVAILABLE (2): the network connection is down. */
    fun isNetworkError(): Boolean = billingResult?.responseCode == 2
}
