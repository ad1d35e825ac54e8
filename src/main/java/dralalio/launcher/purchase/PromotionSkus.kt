package dralalio.launcher.purchase

/** Up to three values, of which any may be missing; the promotion's skus. */
typealias PromotionSkus<T> = TripleHolder<T?>
