// Stand-in for Google Play Billing's BillingClientStateListener: told when the BillingClient stand-in
// is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
