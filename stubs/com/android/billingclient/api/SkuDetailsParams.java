// Stand-in for Google Play Billing: it answers unpaid (billing unavailable), written from the app's callers.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    private final List<String> mSkus;
    private final String mType;

    private SkuDetailsParams(List<String> skus, String type) {
        mSkus = skus;
        mType = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private List<String> mSkus;
        private String mType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skus) {
            mSkus = skus;
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        /**
         * Builds even with the SKU list or type unset; the library's build throws
         * IllegalArgumentException instead.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkus, mType);
        }
    }
}
