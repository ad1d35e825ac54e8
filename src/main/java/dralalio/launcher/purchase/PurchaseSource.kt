package dralalio.launcher.purchase

/** Where the user opened the pro screen from; logged when it opens. */
enum class PurchaseSource {
    UNKNOWN,
    DETAILS,
    SETTINGS,
    BOTTOM_HSI,
    FEATURE_PREVIEW
}
