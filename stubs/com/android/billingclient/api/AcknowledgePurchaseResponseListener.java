// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener of Play Billing 3.0 (not served here).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
