package com.alvinex.overseasdk.http.bean;

/** The server's answer to a registration. */
public class RegiestBackBean {
    public String message;
    public DataBean data;

    public static class DataBean {
        public String account;
        public String slug;
        public String nick_name;
    }
}
