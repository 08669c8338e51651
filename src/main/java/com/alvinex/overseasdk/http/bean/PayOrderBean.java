package com.alvinex.overseasdk.http.bean;

/** A new order on the SDK server. */
public class PayOrderBean {
    public DataBean data;

    public static class DataBean {
        public String fs_number;
    }
}
