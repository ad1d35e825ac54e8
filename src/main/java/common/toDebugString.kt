package common

import com.android.billingclient.api.Purchase

/** The purchase's sku, state, order id and flags for log messages; no token. */
fun Purchase.toDebugString(): String =
    "Purchase(sku=$sku, state=$purchaseState, orderId=$orderId, time=$purchaseTime, " +
        "acknowledged=$isAcknowledged, autoRenewing=$isAutoRenewing)"
