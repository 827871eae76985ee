/*
 * Stand-in for Google Play Billing's BillingClientStateListener (the library is not served with the
 * calls this app makes).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
