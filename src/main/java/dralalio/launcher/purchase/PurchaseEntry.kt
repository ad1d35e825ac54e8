package dralalio.launcher.purchase

/**
 * One row of the Purchase table. Bits of [flags]: 0x1 purchased, 0x2 acknowledged, 0x4 restored
 * from the purchase history, 0x8 no longer returned by the billing client, 0x10 the server has no
 * token for it, 0x20 the last token request hit a server error, 0x40 auto-renewing, 0x80 ignored,
 * 0x100 in a free trial, 0x200 reported, 0x400 hidden, 0x800 revoked.
 */
data class PurchaseEntry(
    override val purchaseToken: String,
    override val sku: String,
    val purchaseTime: Long,
    val orderId: String,
    val jwt: String?,
    val flags: Int
) : PurchaseKey {
    val isPurchased: Boolean get() = (flags and 0x1) != 0
    val isAcknowledged: Boolean get() = (flags and 0x2) != 0
    val isRestored: Boolean get() = (flags and 0x4) != 0
    val isNotCached: Boolean get() = (flags and 0x8) != 0
    val hasServerError: Boolean get() = (flags and 0x20) != 0
    val isIgnored: Boolean get() = (flags and 0x80) != 0
    val isHidden: Boolean get() = (flags and 0x400) != 0
    val isRevoked: Boolean get() = (flags and 0x800) != 0

    /** Purchased and neither ignored, hidden nor revoked. */
    val isActive: Boolean get() = isPurchased && !isIgnored && !isHidden && !isRevoked

    /** Google Play order ids start with "GPA."; restored entries have an empty one. */
    val hasValidOrderId: Boolean get() = orderId.startsWith("GPA.")

    /** Purchases restored from the history were bought earlier and are not reported as new. */
    val isReportable: Boolean get() = !isRestored
}
