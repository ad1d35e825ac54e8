/*
 * Runs PurchaseEvaluator.evaluate over eight entries that each differ in one way from a good
 * purchase of the pro lifetime sku. It then checks which entries end up valid, invalid or past
 * purchases. Only the entry whose server token is current and names its own purchase token counts
 * as valid.
 */
package dralalio.launcher.purchase

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The validity rule behind the pro status: only a current server token for this very purchase counts. */
@RunWith(RobolectricTestRunner::class)
class PurchaseEvaluatorTest {
    @After
    fun tearDown() = TestHub.shutdown()

    @Test
    fun onlyActiveProPurchasesWithAMatchingCurrentTokenAreValid() {
        val hub = TestHub.create()
        val sku = "6.iap.pro.lifetime"
        // Defaults give the pro sku and flags 0x3; the token from TestHub.jwt names a sku and a
        // purchase token.
        fun entry(token: String, jwt: String?, flags: Int = 0x3, s: String = sku) = PurchaseEntry(token, s, 1, "GPA.1", jwt, flags)
        val entries = listOf(
            entry("ok", TestHub.jwt(sku, "ok")),
            entry("expired", TestHub.jwt(sku, "expired", now = System.currentTimeMillis() / 1000 - 7200)),
            entry("foreign", TestHub.jwt(sku, "someone-else")),
            entry("garbage", "not.a.jwt"),
            entry("waiting", null),
            entry("ignored", TestHub.jwt(sku, "ignored"), flags = 0x83),
            entry("pending", TestHub.jwt(sku, "pending"), flags = 0x2),
            entry("other", TestHub.jwt("1.iap.other.x", "other"), s = "1.iap.other.x")
        )
        val result = PurchaseEvaluator.evaluate(hub.purchaseManager, hub, entries, true)
        assertEquals(listOf("ok"), result.validPurchases.map { it.purchaseToken })
        // "waiting", "ignored", "pending" and "other" land in neither list; only the three with a
        // bad token are invalid.
        assertEquals(listOf("expired", "foreign", "garbage"), result.invalidPurchases.map { it.purchaseToken })
        // All but one of the eight entries, i.e. 7, count as past purchases.
        assertEquals(entries.size - 1, result.pastPurchases.size)
    }
}
