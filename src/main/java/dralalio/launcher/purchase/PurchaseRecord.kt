package dralalio.launcher.purchase

/** The purchase key under the name the verification exception gives it. */
typealias PurchaseRecord = PurchaseKey
