/*
 * Restoring purchases here simply returns whatever the manager's cached purchases object yields.
 */
package dralalio.launcher.purchase

suspend fun PurchaseVerificationManager.restorePurchasesSuspend() =
    cachedPurchases.getPurchases()
