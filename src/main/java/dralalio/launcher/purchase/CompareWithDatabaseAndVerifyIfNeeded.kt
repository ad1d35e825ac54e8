package dralalio.launcher.purchase

import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Compares the purchases received from the store with the local database on a separate
 * dispatcher and starts purchase verification when a difference is reported.
 */
private suspend fun PurchaseVerificationManager.compareWithDatabaseAndVerifyIfNeeded(storePurchases: List<Purchase>) {
  // The comparison runs off the caller's dispatcher; verification starts back on the caller's
  // context, and only when it returns true.
  val diff = withContext(Dispatchers.IO) { compareWithDatabaseBlock(storePurchases) }
  if (diff) startPurchaseVerification()
}
