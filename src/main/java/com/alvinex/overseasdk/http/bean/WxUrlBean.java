package com.alvinex.overseasdk.http.bean;

/** The payment page of an order (WeChat Pay, PayPal). */
public class WxUrlBean {
    public DataBean data;

    public static class DataBean {
        public String url;
    }
}
