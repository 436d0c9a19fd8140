// Stand-in for Google Play Billing's PurchasesUpdatedListener: told of purchases made through a billing
// flow, which the BillingClient stand-in never starts.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
