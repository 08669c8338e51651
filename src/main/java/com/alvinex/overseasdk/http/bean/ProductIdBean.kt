package com.alvinex.overseasdk.http.bean

/** One product id mapping, the same class as ProductIdListBean.DataBean. */
typealias ProductIdBean = ProductIdListBean.DataBean
