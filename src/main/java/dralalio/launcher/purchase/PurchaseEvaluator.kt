package dralalio.launcher.purchase

import android.util.Log
import com.auth0.android.jwt.JWT
import dralalio.launcher.core.AppCore

/**
 * Decides which stored purchases count. A purchase is valid when it is active (purchased, not
 * ignored, hidden or revoked), is a pro product, and holds a token from the server that is inside
 * its issued-at..expires-at window and names this purchase's sku and purchase token. An active pro
 * purchase whose token fails these checks is invalid; one without a token is neither, it waits
 * for verification.
 */
object PurchaseEvaluator {

    class Result(
        val validPurchases: List<PurchaseEntry>,
        val invalidPurchases: List<PurchaseEntry>,
        /** Every purchase on record that is not ignored, current ones included. */
        val pastPurchases: List<PurchaseEntry>
    )

    /** With [quiet] the reasons for invalid purchases are not logged. */
    fun evaluate(
        verifier: LicenseKeyVerifier,
        appCore: AppCore,
        entries: List<PurchaseEntry>,
        quiet: Boolean = false
    ): Result {
        val now = System.currentTimeMillis()
        val valid = ArrayList<PurchaseEntry>()
        val invalid = ArrayList<PurchaseEntry>()
        for (entry in entries) {
            if (!entry.isActive || verifier.getProductType(entry.sku) == null) continue
            val jwt = entry.jwt ?: continue
            val reason = checkToken(jwt, entry, now)
            if (reason == null) {
                valid.add(entry)
            } else {
                if (!quiet) {
                    Log.w("PurchaseEvaluator", "invalid purchase ${entry.sku}: $reason")
                }
                invalid.add(entry)
            }
        }
        val past = entries.filter { !it.isIgnored }
        return Result(valid, invalid, past)
    }

    /** Returns why [token] does not prove [entry], or null if it does. */
    private fun checkToken(token: String, entry: PurchaseEntry, now: Long): String? {
        val jwt = try {
            JWT(token)
        } catch (e: Exception) {
            return "token not readable"
        }
        val issuedAt = jwt.issuedAt ?: return "no issue time"
        val expiresAt = jwt.expiresAt ?: return "no expiry time"
        if (now < issuedAt.time || now > expiresAt.time) return "token outside its validity"
        if (jwt.getClaim("sku").asString() != entry.sku) return "token for another sku"
        if (jwt.getClaim("purchaseToken").asString() != entry.purchaseToken) return "token for another purchase"
        return null
    }
}
