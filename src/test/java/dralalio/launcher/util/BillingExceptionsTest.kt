/*
 * Scans a range of response codes through BRException's transient flag and a range of verification
 * codes through PVException's retryable and success flags, and pins which codes pass each one.
 */
package dralalio.launcher.util

import com.android.billingclient.api.BillingResult
import org.junit.Assert.assertEquals
import org.junit.Test

/** Which billing and verification failures the purchase code retries. */
class BillingExceptionsTest {
    @Test
    fun onlyServiceUnavailableAndErrorAreTransientBillingFailures() {
        val transient = (-3..12).filter {
            BRException(BillingResult.newBuilder().setResponseCode(it).build()).isTransientError
        }
        // Of the codes -3 through 12, only 2 and 6 are transient, and a null result is never
        // transient.
        assertEquals(listOf(2, 6), transient)
        assertEquals(false, BRException(null).isTransientError)
    }

    @Test
    fun verificationCodesSplitIntoRetryableSuccessAndFinal() {
        assertEquals(listOf(2, 3, 4, 7, 9, 10), (-1..12).filter { PVException(it, null, null).isRetryable })
        assertEquals(listOf(0), (-1..12).filter { PVException(it, null, null).isSuccess })
    }
}
