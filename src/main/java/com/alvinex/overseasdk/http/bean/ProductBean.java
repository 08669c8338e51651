package com.alvinex.overseasdk.http.bean;

/** The product of a started Google Play order, kept by OrderUtils until it is consumed. */
public class ProductBean {
    public String gameProductId;
    public String sku;
    public String orderId;
    public String price;
    public String priceCurrencyCode;
    public boolean isConsumed;

    public ProductBean(String gameProductId, String sku, String orderId, String price, String priceCurrencyCode,
                       boolean isConsumed) {
        this.gameProductId = gameProductId;
        this.sku = sku;
        this.orderId = orderId;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.isConsumed = isConsumed;
    }
}
