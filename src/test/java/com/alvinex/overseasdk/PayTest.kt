/*
 * Drives the SDK's payment entry points under Robolectric. Most tests log a fresh account in
 * through TestHost, call one pay method with a fixed argument list, then check the requests the
 * server recorded, the Activities started and the callbacks collected in Heard. The pay helper
 * advances the clock before each call so the double-click guard lets the call through. The @After
 * hook clears BillingClient's paid flag so a paid purchase cannot leak into the next test.
 */
package com.alvinex.overseasdk

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.alvinex.overseasdk.R.id
import com.alvinex.overseasdk.TestHost.await
import com.alvinex.overseasdk.TestHost.loggedIn
import com.alvinex.overseasdk.TestHost.nextTap
import com.alvinex.overseasdk.TestHost.open
import com.alvinex.overseasdk.TestHost.server
import com.alvinex.overseasdk.TestHost.started
import com.alvinex.overseasdk.TestHost.view
import com.alvinex.overseasdk.activity.TextLoadingWebViewActivity
import com.alvinex.overseasdk.activity.WebViewActivity
import com.alvinex.overseasdk.fragment.PayFragment
import com.alvinex.overseasdk.http.bean.PayOrderBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.http.engine.HttpManager
import com.alvinex.overseasdk.pay.db.OrderUtils
import com.alvinex.overseasdk.utils.PrefCache
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The pay chooser, the four ways to pay and the product lists, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PayTest {
    private val heard = Heard()
    /**
     * Store SKU that the server pairs with game product 1001, as productListsForTheGame asserts.
     */
    private val gem60 = "com.gamesdk.example.gem60"

    /**
     * Runs even when a test fails, so a test that set the paid flag never leaves the next
     * googlePay paid.
     */
    @After
    fun unpaid() = BillingClient.setPaidByTest(false)

    /**
     * Nine arguments in the pay methods' order: price 0.99 and USD come first, and the game
     * product id sits at index 2, the only one the tests vary.
     */
    private fun args(gameProductId: String) =
            arrayOf("0.99", "USD", gameProductId, "game-order-1", "Ann", "S1", "60 Gems", "https://game.example/cb", "ext")

    private fun pay(way: (Activity, String, String, String, String, String, String, String, String, String) -> Unit,
                    host: Activity, gameProductId: String = "1001") {
        // Without this, a second pay within the same test would be dropped as a double click.
        nextTap()
        val a = args(gameProductId)
        way(host, a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8])
    }

    private fun requests(path: String) = server.requests.filter { it["path"] == path }

    @Test
    fun chooserShowsTheOrderAndTheThirdPartyWaysOrGoesStraightToGooglePlay() {
        val (host, _) = loggedIn(heard)
        // With in-app purchase off on the server, pay opens the chooser with every way shown
        // except Google Pay.
        pay(OverseaSdk::pay, host)
        val chooser = open(OverseaActivity::class.java, host)
        TestHost.assertVisible(PayFragment::class.java, chooser)
        // The server name appears in brackets before the role name, and the price is shown as
        // US$0.99.
        assertEquals("【S1】Ann", view<TextView>(chooser, id.tv_server_name).text.toString())
        assertEquals("60 Gems", view<TextView>(chooser, id.tv_pro_name).text.toString())
        assertEquals("US$0.99", view<TextView>(chooser, id.tv_price).text.toString())
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE),
                listOf(id.tv_google_pay, id.tv_alipay, id.tv_wxpay, id.tv_paypal).map { view<View>(chooser, it).visibility })

        // Reset right after the sync so later tests see it off; the status manager keeps true for
        // the pay below, which then goes straight to Google Play.
        server.inAppPurchase = true
        OverseaSdk.sdkFloatWindiwPayStatusManager.syncStatus()
        await { OverseaSdk.sdkFloatWindiwPayStatusManager.inAppPurchase }
        server.inAppPurchase = false
        pay(OverseaSdk::pay, host)
        val direct = open(OverseaActivity::class.java, host)
        await { heard.events.contains("payFail") }
        // With nothing paid, the direct Google Play path reports payFail and finishes the chooser
        // Activity.
        assertTrue(direct.isFinishing)
        // Syncs with the flag off again so the cached status does not carry into later tests.
        OverseaSdk.sdkFloatWindiwPayStatusManager.syncStatus()
    }

    @Test
    fun googlePayFailsUnpaidAndWhenPaidIsCheckedConsumedAndDelivered() {
        val (host, _) = loggedIn(heard)
        pay(OverseaSdk::googlePay, host)
        await { heard.events.contains("payFail") }
        // event_params is JSON text inside the recorded request; last picks this call's event over
        // earlier ones.
        val calltopay = requests("cpEvent/event").last { it["event_name"] == "calltopay" }
        assertEquals("1001", JSONObject(calltopay["event_params"]!!).getString("product_id"))

        BillingClient.setPaidByTest(true)
        pay(OverseaSdk::googlePay, host)
        await { heard.events.contains("paySuccess") }
        // The local order record is keyed by store SKU, so product 1001 is found under gem60.
        val product = OrderUtils.getProduct(gem60)!!
        assertTrue(product.isConsumed && server.isDelivered(product.orderId))
        assertEquals(listOf("0.99", "USD", "1001"), listOf(product.price, product.priceCurrencyCode, product.gameProductId))
    }

    @Test
    fun aPurchaseLeftUnconsumedIsDeliveredAtTheNextStart() {
        val (host, _) = loggedIn(heard)
        var fsNumber: String? = null
        HttpManager.createOrder("game-order-2", "0.99", "USD", "Ann", "S1", "60 Gems", "", "", gem60,
                object : JsonCallBack<PayOrderBean>() {
                    override fun onCallBackSuccess(data: PayOrderBean) { fsNumber = data.data.fs_number }
                    override fun onCallBackError(errorMsg: String?, code: Int) = error("$errorMsg")
                })
        await { fsNumber != null }
        // paid on an earlier run that ended before the SDK heard of it
        BillingClient.setPaidByTest(true)
        BillingClient.newBuilder(host).setListener { _, _ -> }.build().launchBillingFlow(host, BillingFlowParams.newBuilder()
                .setSkuDetails(OverseaSdk.skuDetailsList!!.first { it.sku == gem60 })
                .setObfuscatedProfileId(fsNumber).setObfuscatedAccountId(fsNumber).build())
        BillingClient.setPaidByTest(false)

        // A new host runs onCreate and onResume again, and that start must find the unconsumed
        // purchase, deliver it and report paySuccess.
        Robolectric.buildActivity(HostActivity::class.java).setup()
        await { heard.events.contains("paySuccess") }
        assertTrue(server.isDelivered(fsNumber))
    }

    @Test
    fun alipayWechatAndPaypalOpenWhatTheServerBuiltForTheirOrder() {
        val (host, _) = loggedIn(heard)
        val opened = mutableListOf<Intent>()
        fun lastOrder(path: String) = requests(path).last()["fs_number"]!!

        pay(OverseaSdk::aliPay, host, "1002")
        // started() takes intents off the host's record, so each poll appends to opened rather
        // than re-reading the same intents.
        await { opened.addAll(started(host)); opened.any { it.component?.className == TextLoadingWebViewActivity::class.java.name } }
        val form = opened.last { it.component?.className == TextLoadingWebViewActivity::class.java.name }.getStringExtra("form")!!
        assertTrue(form, form.contains(lastOrder("order/alipay")) && form.contains("<form"))
        val firstOrder = lastOrder("order/alipay")

        pay(OverseaSdk::wxPay, host, "1002")
        await { opened.addAll(started(host)); opened.any { it.action == Intent.ACTION_VIEW } }
        assertEquals("https://wx.pay.example/pay?fs_number=${lastOrder("order/wx")}&amount=0.99",
                opened.last { it.action == Intent.ACTION_VIEW }.dataString)

        pay(OverseaSdk::payPalPay, host, "1002")
        await { opened.addAll(started(host)); opened.any { it.component?.className == WebViewActivity::class.java.name } }
        val page = Robolectric.buildActivity(WebViewActivity::class.java,
                opened.last { it.component?.className == WebViewActivity::class.java.name }).setup().get()
        assertTrue(page.intent.getStringExtra("url")!!.contains("fs_number=${lastOrder("order/paypal")}"))
        assertTrue(page.intent.getBooleanExtra("javascript", false))
        // the first payment of the user is the one kept for the first-pay event
        await { PrefCache.getData(OverseaSdk.preferences.slug + "_first_pay_order", "") == firstOrder }
    }

    @Test
    fun anUnknownGameProductOrdersNothing() {
        val (host, _) = loggedIn(heard)
        // Counted first, since earlier tests on the same server created orders too.
        val orders = requests("order/create").size
        pay(OverseaSdk::aliPay, host, "9999")
        pay(OverseaSdk::googlePay, host, "9999")
        // Both calltopay events still go out for 9999; waiting for them means both pay calls have
        // finished before the order count is compared.
        await { requests("cpEvent/event").count { JSONObject(it["event_params"]!!).optString("product_id") == "9999" } == 2 }
        assertEquals(orders, requests("order/create").size)
    }

    @Test
    fun productListsForTheGame() {
        TestHost.start(heard)
        // The unknown 9999 is dropped and the repeated 1001 appears once.
        assertEquals(listOf("1001"), OverseaSdk.getProductIdList(listOf("9999", "1001", "1001"))!!.map { it.game_product_id })
        assertEquals(3, OverseaSdk.getAllProductIdList()!!.size)
        assertEquals(OverseaSdk.getAllProductIdList(), OverseaSdk.getProductIdList())
        assertEquals(mapOf("1001" to gem60, "1002" to "com.gamesdk.example.gem300", "1003" to "com.gamesdk.example.gem680"),
                OverseaSdk.skuChildList!!.associate { it.gameProductId to it.skuDetails.sku })
    }
}
