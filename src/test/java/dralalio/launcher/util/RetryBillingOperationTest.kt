/*
 * Checks LauncherUtil.retryBillingOperation. It calls its block with a zero-based attempt number,
 * up to times calls. A BRException leads to another attempt and a normal return stops the loop. A
 * BRException on the last attempt is not thrown. Any other exception propagates after the first
 * call.
 */
package dralalio.launcher.util

import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The billing connection's retry rule: BRException retries, other failures end it at once. */
class RetryBillingOperationTest {

    private fun failure(code: Int) =
        BRException(BillingResult.newBuilder().setResponseCode(code).build())

    @Test
    fun retriesBillingFailuresUntilTheBlockSucceeds() = runBlocking {
        val attempts = mutableListOf<Int>()
        LauncherUtil.retryBillingOperation(times = 6, initialDelay = 1, maxDelay = 2) { attempt ->
            attempts += attempt
            // Attempts 0 and 1 fail and attempt 2 returns, so three of the six allowed calls are
            // made. Code -1 is not transient by BRException's own flag, yet it is still retried.
            if (attempt < 2) throw failure(-1)
        }
        assertEquals(listOf(0, 1, 2), attempts)
    }

    @Test
    fun theLastAttemptsBillingFailureIsSwallowed() = runBlocking {
        var calls = 0
        // All three attempts fail with code 6, yet the call returns normally.
        LauncherUtil.retryBillingOperation(times = 3, initialDelay = 1) { calls++; throw failure(6) }
        assertEquals(3, calls)
    }

    @Test
    fun otherExceptionsEndTheRetriesAtOnce() {
        var calls = 0
        assertThrows(IllegalStateException::class.java) {
            runBlocking {
                LauncherUtil.retryBillingOperation(times = 5, initialDelay = 1) {
                    calls++
                    throw IllegalStateException("not a billing failure")
                }
            }
        }
        assertEquals(1, calls)
    }
}
