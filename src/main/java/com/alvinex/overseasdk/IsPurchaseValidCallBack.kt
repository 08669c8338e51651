package com.alvinex.overseasdk

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.Purchase
import com.alvinex.overseasdk.constants.LOG_TAG
import com.alvinex.overseasdk.http.bean.ResponeBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.utils.showToast

/**
 * The server's check of a purchase against its order (profileId): valid ones are consumed, others fail the
 * payment.
 */
class IsPurchaseValidCallBack(private val activity: Activity?, private val purchase: Purchase, private val profileId: String?) :
    JsonCallBack<ResponeBean>() {
    override fun onCallBackSuccess(data: ResponeBean?) {
        Log.d(LOG_TAG, "order $profileId is valid")
        OverseaSdk.handleConsumablePurchaseAsync(purchase)
    }

    override fun onCallBackError(errorMsg: String?, code: Int) {
        activity?.showToast(errorMsg)
        OverseaSdk.getPayListener()?.payFail(errorMsg)
    }
}
