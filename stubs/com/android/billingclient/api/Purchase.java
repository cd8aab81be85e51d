// Stand-in for Google Play Billing: it answers unpaid (billing unavailable), written from the app's callers.
package com.android.billingclient.api;

/**
 * A completed purchase. The stand-in never makes one.
 */
public class Purchase {

    private final String mOrderId;
    private final String mDeveloperPayload;
    private final String mPurchaseToken;

    Purchase(String orderId, String developerPayload, String purchaseToken) {
        mOrderId = orderId;
        mDeveloperPayload = developerPayload;
        mPurchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }
}
