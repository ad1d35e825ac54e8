package dralalio.launcher.purchase

/** Identifies one purchase to the servers: its sku and Play purchase token. */
interface PurchaseKey {
    val sku: String
    val purchaseToken: String
}
