package dralalio.launcher.purchase

/** The pro screen under the name its backgrounds give it. */
typealias PurchaseActivity = dralalio.launcher.purchase.ui.PurchaseProActivity
