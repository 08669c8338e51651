/*
 * Saves the server's product id list on OverseaSdk, looks up stored orders for the matching Google
 * product ids, and starts a purchase query and a SKU details query with those ids. It then walks
 * the stored orders and logs each one that is not yet consumed.
 */
package com.alvinex.overseasdk

import android.util.Log
import com.alvinex.overseasdk.http.bean.ProductIdListBean
import com.alvinex.overseasdk.pay.db.OrderUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.querySkuDetailsAndQueryPurchaseByIdListBody(productIdList: List<ProductIdListBean.DataBean>) {
    val googleProductIdList = productIdList.map { it.google_product_id }

    Log.d("LOG_OVERSEA_SDK","save product id list($productIdList)")
    // Stored before the SKU query so that SkuDetailsListener can match each returned sku back to
    // its game product id.
    OverseaSdk.productIdList = productIdList
    val orderList = OrderUtils.getProductList(googleProductIdList)

    OverseaSdk.queryPurchases()

    //查询每个商品的sku详细信息
    OverseaSdk.querySkuDetailsAsync(googleProductIdList)

    //如果有未消耗的交易
    orderList?.forEach {
        if (!it.isConsumed) {
            Log.d("LOG_OVERSEA_SDK", "有一笔订单未消耗")
            withContext(Dispatchers.Main) {
            }
        }
    }

}
