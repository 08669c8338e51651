/*
 * Second step of the WeChat pay flow. It receives a URL for the order number and hands it to
 * OverseaSdk.gotoUrl, from the activity of the WxPayOrderCallback that created it. PayActivity is
 * shown while the request runs and closed in onFinish.
 */
package com.alvinex.overseasdk

import android.content.Intent

import com.lzy.okgo.request.base.Request
import com.alvinex.overseasdk.activity.PayActivity
import com.alvinex.overseasdk.http.bean.WxUrlBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.utils.FirebaseEvent
import com.alvinex.overseasdk.utils.Utils
import com.alvinex.overseasdk.utils.showToast

class WxUrlCallback(private val number: String, private val outer: WxPayOrderCallback) :
    JsonCallBack<WxUrlBean>() {
    override fun onStart(request: Request<WxUrlBean, out Request<Any, Request<*, *>>>?) {
        super.onStart(request)
        outer.activity?.apply {
            this.startActivity(Intent(this, PayActivity::class.java))
        }
    }

    override fun onCallBackSuccess(bean: WxUrlBean?) {
        bean?.data?.url?.apply {
            outer.activity?.run {
                try {
                    // If opening fails, the exception becomes a toast asking the user to install
                    // and check WeChat, and the entry event is not logged.
                    OverseaSdk.gotoUrl(this@run, this@apply)
                    FirebaseEvent.logEnterPaymentUI(OverseaSdk.preferences.slug)
                } catch (e: Exception) {
                    OverseaSdk.app.showToast("请安装微信并检查")
                }
                // This sits outside the try, so the first-pay check runs whether or not the URL
                // opened.
                OverseaSdk.logIfFirstPay(OverseaSdk.preferences.slug, number)
            }

        }
    }

    override fun onCallBackError(errorMsg: String?, code: Int) {
        OverseaSdk.app.showToast(errorMsg)
    }

    override fun onFinish() {
        super.onFinish()
        Utils.destroyActivity(PayActivity::class.java.simpleName)
    }
}
