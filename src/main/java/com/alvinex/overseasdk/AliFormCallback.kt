/*
 * Handles the second request of the Alipay flow. AliPayOrderCallback creates it with the order
 * number once an order exists, and it opens the returned form in a loading web view. PayActivity
 * is shown while the request runs and closed in onFinish. The activity comes from the outer
 * callback, so a null activity skips both the screen and the form.
 */
package com.alvinex.overseasdk

import android.content.Intent

import com.lzy.okgo.request.base.Request
import com.alvinex.overseasdk.activity.PayActivity
import com.alvinex.overseasdk.activity.TextLoadingWebViewActivity
import com.alvinex.overseasdk.http.bean.AliFormBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.utils.FirebaseEvent
import com.alvinex.overseasdk.utils.Utils
import com.alvinex.overseasdk.utils.showToast

class AliFormCallback(private val number: String, private val outer: AliPayOrderCallback) :
    JsonCallBack<AliFormBean>() {
    override fun onStart(request: Request<AliFormBean, out Request<Any, Request<*, *>>>?) {
        super.onStart(request)
        outer.activity?.apply {
            this.startActivity(Intent(this, PayActivity::class.java))
        }
    }

    override fun onCallBackSuccess(bean: AliFormBean?) {
        bean?.data?.form?.apply {
            try {
                outer.activity?.run {
                    // this@apply is the form content. Any exception from opening it or from the
                    // two log calls becomes a toast instead of propagating.
                    TextLoadingWebViewActivity.open(this, this@apply)
                    FirebaseEvent.logEnterPaymentUI(OverseaSdk.preferences.slug)
                    OverseaSdk.logIfFirstPay(OverseaSdk.preferences.slug, number)
                }
            } catch (e: Exception) {
                // The toast uses the application context, so it does not depend on the outer
                // activity.
                OverseaSdk.app.showToast(e.message)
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
