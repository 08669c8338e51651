package com.alvinex.overseasdk

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.alvinex.overseasdk.utils.showToast

/**
 * Purchases bought earlier and not consumed yet: each goes to the server's check, so that it is delivered.
 */
class QueryPurchasesListener(private val activity: Activity?) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                    .forEach { OverseaSdk.isPurchaseValid(it) }
        } else {
            activity?.showToast(billingResult.debugMessage)
        }
    }
}
