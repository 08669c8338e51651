/*
 * Handles Google Play SKU details results: on success it stores the list on OverseaSdk and, on an
 * IO coroutine, pairs each SkuDetails with its game product id into OverseaSdk.skuChildList;
 * failures are logged and toasted with the response code.
 */
package com.alvinex.overseasdk

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.alvinex.overseasdk.http.bean.SkuChild
import com.alvinex.overseasdk.utils.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 商品信息回调，获取成功后将sku详细信息与游戏内商品id对应起来
 */
object SkuDetailsListener: SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

            val skuDetails = skuDetailsList ?: listOf()
            // An OK response with a null or empty list returns here, so both stored lists keep
            // their earlier values.
            if (skuDetails.isEmpty()) {
                return
            }
            OverseaSdk.skuDetailsList = skuDetailsList
            //获取sku详细信息成功后，匹配游戏内商品id
            GlobalScope.launch(Dispatchers.IO) {
                val skuChildList = arrayListOf<SkuChild>()
                skuDetailsList!!.forEach {
                    // findLast picks the later entry when two products share a Google id, and an
                    // unmatched sku still yields a SkuChild with a null game id.
                    val productIdBean = OverseaSdk.productIdList?.findLast { product ->
                        product.google_product_id == it.sku
                    }
                    val skuChild = SkuChild(productIdBean?.game_product_id, it)
                    skuChildList.add(skuChild)
                }
                OverseaSdk.skuChildList = skuChildList

            }



        } else {
            Log.e("LOG_OVERSEA_SDK", billingResult.debugMessage)
            OverseaSdk.app.showToast(billingResult.debugMessage + ":" + billingResult.responseCode)
        }
    }

}
