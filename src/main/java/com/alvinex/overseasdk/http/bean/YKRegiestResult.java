package com.alvinex.overseasdk.http.bean;

/** A fresh one-key (guest) account and its password, given by the server. */
public class YKRegiestResult {
    public DataBean data;

    public static class DataBean {
        public String account;
        public String password;
    }
}
