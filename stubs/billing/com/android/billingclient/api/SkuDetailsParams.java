// Stand-in for Google Play Billing's SkuDetailsParams: the skus to look up.
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
    private final List<String> skusList;

    private SkuDetailsParams(List<String> skusList) {
        this.skusList = skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static final class Builder {
        private List<String> skusList;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList;
            return this;
        }

        /** The catalogue holds in-app products only. */
        public Builder setType(String skuType) {
            return this;
        }

        public SkuDetailsParams build() {
            // Builds without a type or a sku list, whereas Play Billing's build throws when either
            // is missing.
            return new SkuDetailsParams(skusList);
        }
    }
}
