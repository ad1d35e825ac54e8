package dralalio.launcher.purchase

/** The purchase-info answer, which lives beside its request. */
typealias PurchaseInfoResponse = dralalio.launcher.backend.model.common.PurchaseInfoResponse
