// Stand-in for Google Play Billing's BillingClient: a plain in-process replacement that answers
// unpaid. Setup always succeeds (response code 0) and a purchase query answers the purchases the store
// holds, which are none: nothing in the app can buy. Only a test in this package may add some.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /** The store's purchases by product type ("inapp", "subs"). */
    static final Map<String, List<Purchase>> purchases = new HashMap<>();

    /** Told of purchases made through a billing flow; this stand-in starts none. */
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> listener.onBillingSetupFinished(new BillingResult(0)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned;
        synchronized (purchases) {
            owned = new ArrayList<>(purchases.getOrDefault(params.productType, Collections.emptyList()));
        }
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(0), owned));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Accepted: this store has no pending purchases. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
