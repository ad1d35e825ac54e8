package app.widget

import com.android.billingclient.api.BillingResult

object BillingResultFormatter {
    /** The result as text, e.g. "Response code 6: Error" (the message is left out when empty). */
    fun describe(result: BillingResult): String {
        val message = result.debugMessage
        return if (message.isNullOrEmpty()) "Response code ${result.responseCode}"
        else "Response code ${result.responseCode}: $message"
    }
}
