/*
 * Handles the order request for a Google Play purchase. While the request runs, PayActivity is
 * shown. On success, the SKU, the server order number and the price are saved as a ProductBean.
 * Saving happens before OverseaSdk.startPay is called with the same details and order number.
 */
package com.alvinex.overseasdk

import android.app.Activity
import android.content.Intent

import com.android.billingclient.api.SkuDetails
import com.lzy.okgo.request.base.Request
import com.alvinex.overseasdk.activity.PayActivity
import com.alvinex.overseasdk.http.bean.PayOrderBean
import com.alvinex.overseasdk.http.bean.ProductBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.pay.db.OrderUtils
import com.alvinex.overseasdk.utils.FirebaseEvent
import com.alvinex.overseasdk.utils.Logs
import com.alvinex.overseasdk.utils.Utils
import com.alvinex.overseasdk.utils.showToast

class PayOrderCallback(
    private val activity: Activity?,
    private val skuDetails: SkuDetails?,
    private val gameProductId: String
) : JsonCallBack<PayOrderBean>() {
    override fun onStart(request: Request<PayOrderBean, out Request<Any, Request<*, *>>>?) {
        activity?.apply {
            this.startActivity(Intent(this, PayActivity::class.java))
        }
    }

    override fun onCallBackSuccess(data: PayOrderBean) {
        // With no SkuDetails nothing is saved, but the entry event is still logged and startPay
        // still runs with null details.
        skuDetails?.apply {
            // priceAmountMicros is in millionths of the currency unit
            val price = this.priceAmountMicros.toFloat() / 1000000
            // The price is stored as a string; for example 4990000 micros gives 4.99f and then
            // "4.99".
            val product =
                ProductBean(
                    gameProductId,
                    sku,
                    data.data.fs_number,
                    price.toString(),
                    priceCurrencyCode,
                    false
                )
            // Logs the store's formatted price next to the derived number for comparison.
            Logs.e("价格${this.price}")
            Logs.e("价格${price}")
            OrderUtils.saveProduct(product)
        }
        FirebaseEvent.logEnterPaymentUI(OverseaSdk.preferences.slug)
        OverseaSdk.startPay(skuDetails, data.data.fs_number)
    }


    override fun onCallBackError(errorMsg: String?, code: Int) {
        activity?.run { showToast(errorMsg) }
    }

    override fun onFinish() {
        super.onFinish()
        Utils.destroyActivity(PayActivity::class.java.simpleName)
    }
}
