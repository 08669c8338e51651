package com.alvinex.overseasdk.http.bean;

/** The Alipay form (HTML) of an order. */
public class AliFormBean {
    public DataBean data;

    public static class DataBean {
        public String form;
    }
}
