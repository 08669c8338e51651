/*
 * Handles the server reply to a product delivery request. It opens PayActivity when the request
 * starts and calls the pay listener's paySuccess on success. On error it shows and logs the
 * message, and in onFinish it closes PayActivity by its simple class name.
 */
package com.alvinex.overseasdk

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.lzy.okgo.request.base.Request
import com.alvinex.overseasdk.activity.PayActivity
import com.alvinex.overseasdk.http.bean.ResponeBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.utils.Utils
import com.alvinex.overseasdk.utils.showToast

/**
 * The activity may be null; then no screen is opened and no toast is shown, but the listener and
 * log calls still run.
 */
class RequestServerDeliverProductCallBack(private val activity: Activity?): JsonCallBack<ResponeBean>() {
    override fun onStart(request: Request<ResponeBean, out Request<Any, Request<*, *>>>?) {
        activity?.startActivity(Intent(activity, PayActivity::class.java))
    }

    override fun onCallBackSuccess(data: ResponeBean?) {
        OverseaSdk.getPayListener()?.paySuccess()
    }

    override fun onCallBackError(errorMsg: String?, code: Int) {
        activity?.showToast(errorMsg)
        Log.e("LOG_OVERSEA_SDK", "requestServerDeliver->onCallBackError->" + errorMsg + "#" + code)
    }

    override fun onFinish() {
        super.onFinish()
        Utils.destroyActivity(PayActivity::class.java.simpleName)
    }
}
