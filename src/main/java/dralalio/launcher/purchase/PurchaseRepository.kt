package dralalio.launcher.purchase

/** The verification manager under the name the purchase manager gives it. */
typealias PurchaseRepository = PurchaseVerificationManager
