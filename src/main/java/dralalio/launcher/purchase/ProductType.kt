package dralalio.launcher.purchase

/** Kind of pro product, the second part of a pro sku: "iap" or "sub". */
enum class ProductType {
    PRO_IAP,
    PRO_SUB
}
