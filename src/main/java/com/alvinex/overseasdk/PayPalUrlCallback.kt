/*
 * Second step of the PayPal flow. It receives a URL for the order number and opens it in
 * WebViewActivity, using the activity of the PayPalPayOrderCallback that created it. PayActivity
 * is shown for the request's duration and closed in onFinish. Errors are toasted through the
 * application context, so they appear even without an activity.
 */
package com.alvinex.overseasdk

import android.content.Intent

import com.lzy.okgo.request.base.Request
import com.alvinex.overseasdk.activity.PayActivity
import com.alvinex.overseasdk.activity.WebViewActivity
import com.alvinex.overseasdk.http.bean.WxUrlBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.utils.FirebaseEvent
import com.alvinex.overseasdk.utils.Utils
import com.alvinex.overseasdk.utils.showToast

class PayPalUrlCallback(private val number: String, private val outer: PayPalPayOrderCallback) :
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
                // A null URL or null activity skips both opening the page and the two payment logs
                // that follow.
                WebViewActivity.openUrl(this, this@apply, true)
                FirebaseEvent.logEnterPaymentUI(OverseaSdk.preferences.slug)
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
