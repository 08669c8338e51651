package com.alvinex.overseasdk.http.bean;

/** Whether a newer version of the game is out. */
public class UpdateBean {
    public DataBean data;

    public static class DataBean {
        public boolean isUpdate;
    }
}
