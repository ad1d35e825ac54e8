// Stand-in for com.android.billingclient.api.PurchaseHistoryRecord of Play Billing 3.0 (not served here); called members only.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getPurchaseToken() {
        return parsedJson.optString("token", parsedJson.optString("purchaseToken"));
    }

    public long getPurchaseTime() {
        return parsedJson.optLong("purchaseTime");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PurchaseHistoryRecord)) return false;
        PurchaseHistoryRecord other = (PurchaseHistoryRecord) o;
        return originalJson.equals(other.originalJson) && String.valueOf(signature).equals(String.valueOf(other.signature));
    }

    @Override
    public int hashCode() {
        return originalJson.hashCode();
    }
}
