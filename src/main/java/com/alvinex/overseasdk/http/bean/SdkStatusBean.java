package com.alvinex.overseasdk.http.bean;

/** What the server allows: the floating ball, and payment straight through Google Play. */
public class SdkStatusBean {
    public DataBean data;

    public static class DataBean {
        public boolean show_float;
        public boolean in_app_purchase;
    }
}
