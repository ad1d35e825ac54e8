package dralalio.launcher.purchase

/** The purchase manager under the name the purchase code and the hub give it. */
typealias PurchaseModel = PurchaseManager
