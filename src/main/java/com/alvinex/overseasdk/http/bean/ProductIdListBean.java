package com.alvinex.overseasdk.http.bean;

import java.util.List;

/** The game's products and the Google Play product id of each. */
public class ProductIdListBean {
    public List<DataBean> data;

    public static class DataBean {
        public String game_product_id;
        public String google_product_id;

        @Override
        public String toString() {
            return game_product_id + "=" + google_product_id;
        }
    }
}
