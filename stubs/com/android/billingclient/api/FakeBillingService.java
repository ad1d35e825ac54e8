// Part of the Play Billing 3.0 stand-in: the state of the (absent) Play service. It starts empty:
// the user owns nothing and no product is offered. Only a test's own call adds entries.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class FakeBillingService {
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<String> purchaseTypes = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> history = new ArrayList<>();
    private static final List<String> historyTypes = new ArrayList<>();
    private static final List<SkuDetails> skuDetails = new ArrayList<>();

    private FakeBillingService() {
    }

    /** Test use: the user owns [purchase] of [skuType]; it is also in the purchase history. */
    public static synchronized void addPurchase(String skuType, Purchase purchase) {
        purchases.add(purchase);
        purchaseTypes.add(skuType);
        try {
            addHistoryRecord(skuType, new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test use: [record] of [skuType] is in the purchase history only. */
    public static synchronized void addHistoryRecord(String skuType, PurchaseHistoryRecord record) {
        history.add(record);
        historyTypes.add(skuType);
    }

    /** Test use: [details] are offered. */
    public static synchronized void addSkuDetails(SkuDetails details) {
        skuDetails.add(details);
    }

    public static synchronized void reset() {
        purchases.clear();
        purchaseTypes.clear();
        history.clear();
        historyTypes.clear();
        skuDetails.clear();
    }

    static synchronized List<Purchase> purchases(String skuType) {
        List<Purchase> result = new ArrayList<>();
        for (int i = 0; i < purchases.size(); i++) {
            if (purchaseTypes.get(i).equals(skuType)) {
                result.add(purchases.get(i));
            }
        }
        return result;
    }

    static synchronized List<PurchaseHistoryRecord> history(String skuType) {
        List<PurchaseHistoryRecord> result = new ArrayList<>();
        for (int i = 0; i < history.size(); i++) {
            if (historyTypes.get(i).equals(skuType)) {
                result.add(history.get(i));
            }
        }
        return result;
    }

    static synchronized List<SkuDetails> skuDetails(String skuType) {
        List<SkuDetails> result = new ArrayList<>();
        for (SkuDetails details : skuDetails) {
            if (details.getType().equals(skuType)) {
                result.add(details);
            }
        }
        return result;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                try {
                    JSONObject json = new JSONObject(purchase.getOriginalJson());
                    json.put("acknowledged", true);
                    purchases.set(i, new Purchase(json.toString(), purchase.getSignature()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }
        }
        return false;
    }
}
