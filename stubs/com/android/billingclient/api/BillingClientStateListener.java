// Stand-in for Google Play Billing: it answers unpaid (billing unavailable), written from the app's callers.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
