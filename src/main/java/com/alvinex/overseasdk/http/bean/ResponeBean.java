package com.alvinex.overseasdk.http.bean;

/** An answer that carries no data. */
public class ResponeBean {
    public int code;
    public String message;
}
