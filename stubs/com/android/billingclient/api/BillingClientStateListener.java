// Stand-in for com.android.billingclient.api.BillingClientStateListener of Play Billing 3.0 (not served here).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
