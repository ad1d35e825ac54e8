package dralalio.launcher.util

import dralalio.launcher.purchase.PurchaseRecord

class PVException(
        val errorCode: Int,
        val purchase: PurchaseRecord?,
        e: Throwable?)
    : Exception("Error code $errorCode" + (e?.message?.let { ": $it" } ?: ": No message attached."), e) {
    // Only codes 7, 4, 2, 3, 9 and 10 are retryable; 0 alone means success.
    val isRetryable: Boolean = errorCode in arrayOf(7, 4, 2, 3, 9, 10)
    val isSuccess: Boolean = (errorCode == 0)

    /** Code 0: the request did not reach the server (I/O failure). */
    fun isNetworkError(): Boolean = errorCode == 0

    /** Code 3: the server answered with an error status or an unusable body. */
    fun isServerError(): Boolean = errorCode == 3
}
