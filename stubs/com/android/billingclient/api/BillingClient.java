// Stand-in for com.android.billingclient.api.BillingClient of Play Billing 3.0 (not served here).
// Only the members the launcher calls. It answers as the Play service of an unpaid user:
// no purchases, no products, and no purchase flow, unless a test adds them to FakeBillingService.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public abstract class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public static final class Builder {
        private final Context context;
        private boolean pendingPurchasesEnabled;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new LocalClient(listener);
        }
    }

    /** Answers from FakeBillingService; results are delivered on the main thread like the real client. */
    private static final class LocalClient extends BillingClient {
        private final PurchasesUpdatedListener purchasesListener;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private volatile boolean ready;

        LocalClient(PurchasesUpdatedListener purchasesListener) {
            this.purchasesListener = purchasesListener;
        }

        private static BillingResult result(int code, String message) {
            return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
        }

        private BillingResult disconnected() {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            // Setup here always succeeds with OK on the next main-looper turn, even after
            // endConnection, and onBillingServiceDisconnected is never called. The real client
            // binds to the Play Store service, can report a failed setup or a lost connection, and
            // refuses to reconnect once it has been ended.
            mainHandler.post(() -> {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            });
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            if (!ready) {
                return new Purchase.PurchasesResult(disconnected(), null);
            }
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""),
                    FakeBillingService.purchases(skuType));
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
            mainHandler.post(() -> {
                if (!ready) {
                    listener.onPurchaseHistoryResponse(disconnected(), null);
                } else {
                    listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""),
                            FakeBillingService.history(skuType));
                }
            });
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            mainHandler.post(() -> {
                if (!ready) {
                    listener.onSkuDetailsResponse(disconnected(), null);
                    return;
                }
                List<SkuDetails> found = new ArrayList<>();
                for (SkuDetails details : FakeBillingService.skuDetails(params.getSkuType())) {
                    if (params.getSkusList().contains(details.getSku())) {
                        found.add(details);
                    }
                }
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
            });
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // There is no Play service behind this client, so no purchase can be made.
            BillingResult billingResult = ready
                    ? result(BillingResponseCode.BILLING_UNAVAILABLE, "No billing service.")
                    : disconnected();
            mainHandler.post(() -> purchasesListener.onPurchasesUpdated(billingResult, null));
            return billingResult;
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            mainHandler.post(() -> {
                if (!ready) {
                    listener.onAcknowledgePurchaseResponse(disconnected());
                } else if (FakeBillingService.acknowledge(params.getPurchaseToken())) {
                    listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
                } else {
                    listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token."));
                }
            });
        }
    }
}
