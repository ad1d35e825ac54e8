package dralalio.launcher.purchase

/** Pro status as evaluated from the verified purchases. */
data class ProStatus(
    val hasProIap: Boolean,
    val hasProSub: Boolean,
    val autoRenewing: Boolean,
    val hasInvalidPurchases: Boolean,
    val trialEligible: Boolean
) {
    /** A valid pro purchase of either kind makes the user pro; a free trial is offered to the others. */
    fun toFeatureFlags(): FeatureFlags = FeatureFlags(
        isPro = hasProIap || hasProSub,
        hasFreeTrial = trialEligible
    )

    /** A [PurchaseManager.PurchaseListener] under the name the Sesame integration implements. */
    interface Listener : PurchaseManager.PurchaseListener {
        fun onProStatusChanged(flags: FeatureFlags)

        override fun onFlagsChanged(flags: FeatureFlags) = onProStatusChanged(flags)
    }
}
