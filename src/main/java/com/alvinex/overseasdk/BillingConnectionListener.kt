/*
 * Keeps Play Billing connected: on disconnect it reconnects through OverseaSdk, and after setup it
 * queries products from the server.
 */
package com.alvinex.overseasdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

internal class BillingConnectionListener : BillingClientStateListener {
    override fun onBillingServiceDisconnected() {
        OverseaSdk.connectToPlayBillingService()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Other response codes do nothing.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            //获取所有商品
            OverseaSdk.queryProductIdsFromServer()
        }
    }
}
