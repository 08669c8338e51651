package com.alvinex.overseasdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.alvinex.overseasdk.http.bean.ProductBean
import com.alvinex.overseasdk.pay.db.OrderUtils

/**
 * A consumed purchase marks its stored product consumed and has the server deliver it; a failed consume
 * fails the payment.
 */
class ConsumeListener(private val product: ProductBean?, private val purchase: Purchase) : ConsumeResponseListener {
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            product?.let {
                it.isConsumed = true
                OrderUtils.saveProduct(it)
            }
            OverseaSdk.requestServerDeliverProduct(purchase, product)
        } else {
            OverseaSdk.getPayListener()?.payFail(billingResult.debugMessage)
        }
    }
}
