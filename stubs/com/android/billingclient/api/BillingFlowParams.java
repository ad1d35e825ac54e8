// Stand-in for com.android.billingclient.api.BillingFlowParams of Play Billing 3.0 (not served here); called members only.
package com.android.billingclient.api;

public final class BillingFlowParams {
    private SkuDetails skuDetails;
    private String oldSku;
    private String oldSkuPurchaseToken;

    private BillingFlowParams() {
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getOldSku() {
        return oldSku;
    }

    public String getOldSkuPurchaseToken() {
        return oldSkuPurchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;
        private String oldSku;
        private String oldSkuPurchaseToken;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku, String purchaseToken) {
            this.oldSku = oldSku;
            this.oldSkuPurchaseToken = purchaseToken;
            return this;
        }

        public BillingFlowParams build() {
            if (skuDetails == null) {
                throw new IllegalArgumentException("SkuDetails must be set");
            }
            BillingFlowParams params = new BillingFlowParams();
            params.skuDetails = skuDetails;
            params.oldSku = oldSku;
            params.oldSkuPurchaseToken = oldSkuPurchaseToken;
            return params;
        }
    }
}
