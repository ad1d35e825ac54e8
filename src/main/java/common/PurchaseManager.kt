package common

/** The purchase model under the name the hub and other parts give it. */
typealias PurchaseManager = dralalio.launcher.purchase.PurchaseModel
