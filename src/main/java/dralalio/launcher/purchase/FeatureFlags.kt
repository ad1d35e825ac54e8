package dralalio.launcher.purchase

/** What the user's purchases unlock. Compared by equals to tell listeners about changes only. */
data class FeatureFlags(
    val isPro: Boolean,
    val hasFreeTrial: Boolean
) {
    val isFree: Boolean get() = !isPro

    // The names other parts read isPro by.
    val pro: Boolean get() = isPro
    val isPurchased: Boolean get() = isPro
    val isUnlocked: Boolean get() = isPro
    val isActive: Boolean get() = isPro
    val isEnabled: Boolean get() = isPro
}
