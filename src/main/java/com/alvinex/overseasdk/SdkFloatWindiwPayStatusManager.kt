package com.alvinex.overseasdk

import com.alvinex.overseasdk.http.bean.SdkStatusBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.http.engine.HttpManager
import com.alvinex.overseasdk.utils.Logs

/**
 * What the server allows: whether the floating ball shows, and whether payment goes straight to Google
 * Play (inAppPurchase) instead of the pay chooser. Both stay false until the server has answered.
 */
class SdkFloatWindiwPayStatusManager {
    @Volatile
    var showFloatPop = false

    @Volatile
    var inAppPurchase = false

    fun syncStatus() {
        HttpManager.queryStatus(object : JsonCallBack<SdkStatusBean>() {
            override fun onCallBackSuccess(data: SdkStatusBean) {
                showFloatPop = data.data.show_float
                inAppPurchase = data.data.in_app_purchase
            }

            override fun onCallBackError(errorMsg: String?, code: Int) {
                Logs.e("status not synced: $errorMsg # $code")
            }
        })
    }
}
