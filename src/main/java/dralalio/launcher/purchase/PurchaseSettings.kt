package dralalio.launcher.purchase

import dralalio.launcher.savesystem.SaveSystem

/** Purchase options set by saved values. */
class PurchaseSettings(private val saveSystem: SaveSystem) {
    /** Whether switching between monthly and yearly subscriptions is turned off ("block_subscription_change"). */
    val isChangeBlocked: Boolean
        get() = saveSystem.getBoolean("block_subscription_change") == true
}
