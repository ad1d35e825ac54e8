// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener of Play Billing 3.0 (not served here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
