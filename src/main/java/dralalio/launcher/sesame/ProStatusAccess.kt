package dralalio.launcher.sesame

import dralalio.launcher.purchase.FeatureFlags
import dralalio.launcher.purchase.ProStatus
import dralalio.launcher.purchase.PurchaseManager

// The purchase manager as the Sesame integration reads the pro status from it.

/** What the user's verified purchases unlock now. */
val PurchaseManager.featureFlags: FeatureFlags get() = proStatus

/** Tells [listener] about every change of the pro status. */
fun PurchaseManager.subscribe(listener: ProStatus.Listener) = addListener(listener)
