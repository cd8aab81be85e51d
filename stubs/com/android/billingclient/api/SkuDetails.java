// Stand-in for Google Play Billing: it answers unpaid (billing unavailable), written from the app's callers.
package com.android.billingclient.api;

/**
 * A product offered for sale. The stand-in offers none.
 */
public class SkuDetails {

    private final String mSku;

    SkuDetails(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
