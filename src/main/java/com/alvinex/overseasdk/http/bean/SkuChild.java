package com.alvinex.overseasdk.http.bean;

import com.android.billingclient.api.SkuDetails;

/** A Google Play product's details with the game product id it maps to (null when none does). */
public class SkuChild {
    public final String gameProductId;
    public final SkuDetails skuDetails;

    public SkuChild(String gameProductId, SkuDetails skuDetails) {
        this.gameProductId = gameProductId;
        this.skuDetails = skuDetails;
    }
}
