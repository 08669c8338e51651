package com.alvinex.overseasdk

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.alvinex.overseasdk.constants.LOG_TAG

/**
 * The outcome of a billing flow: a bought purchase goes to the server's check; a cancel or an error fails
 * the payment.
 */
class PurchasesUpdatedListenerImpl : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                    .forEach { OverseaSdk.isPurchaseValid(it) }
        } else {
            Log.e(LOG_TAG, "billing flow: ${billingResult.responseCode} ${billingResult.debugMessage}")
            OverseaSdk.getPayListener()?.payFail(billingResult.debugMessage)
        }
    }
}
