/*
 * First step of the WeChat pay flow. PayActivity is shown during the order request. The returned
 * order number goes to HttpManager.wx with a WxUrlCallback that borrows this object's activity. A
 * null number ends the flow silently, and errors are toasted on the activity before PayActivity is
 * closed.
 */
package com.alvinex.overseasdk

import android.app.Activity
import android.content.Intent

import com.lzy.okgo.request.base.Request
import com.alvinex.overseasdk.activity.PayActivity
import com.alvinex.overseasdk.http.bean.PayOrderBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.http.engine.HttpManager
import com.alvinex.overseasdk.utils.Utils
import com.alvinex.overseasdk.utils.showToast

class WxPayOrderCallback(val activity: Activity?) : JsonCallBack<PayOrderBean>() {
    override fun onStart(request: Request<PayOrderBean, out Request<Any, Request<*, *>>>?) {
        activity?.apply {
            this.startActivity(Intent(this, PayActivity::class.java))
        }
    }

    override fun onCallBackSuccess(data: PayOrderBean) {
        data.data.fs_number?.apply {
            HttpManager.wx(this, WxUrlCallback(this, this@WxPayOrderCallback))
        }
    }

    override fun onCallBackError(errorMsg: String?, code: Int) {
        activity?.run { showToast(errorMsg) }
    }

    override fun onFinish() {
        super.onFinish()
        Utils.destroyActivity(PayActivity::class.java.simpleName)
    }
}
