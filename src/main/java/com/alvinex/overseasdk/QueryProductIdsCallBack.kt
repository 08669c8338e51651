package com.alvinex.overseasdk

import android.util.Log
import com.alvinex.overseasdk.constants.LOG_TAG
import com.alvinex.overseasdk.http.bean.ProductIdListBean
import com.alvinex.overseasdk.http.callback.JsonCallBack

/**
 * The game's product ids, once billing is connected: their sku details and the purchases not consumed yet
 * are queried next.
 */
class QueryProductIdsCallBack : JsonCallBack<ProductIdListBean>() {
    override fun onCallBackSuccess(data: ProductIdListBean) {
        OverseaSdk.querySkuDetailsAndQueryPurchaseByIdList(data.data)
    }

    override fun onCallBackError(errorMsg: String?, code: Int) {
        Log.d(LOG_TAG, "$errorMsg # $code")
    }
}
