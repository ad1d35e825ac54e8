package dralalio.launcher.purchase

/** The product type under the name the purchase manager gives it. */
typealias ProProductType = ProductType
