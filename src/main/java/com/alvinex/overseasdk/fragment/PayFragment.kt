/*
 * Shows a payment chooser for one order and hands the chosen payment to OverseaSdk. newInstance
 * stores the nine order fields in the fragment's arguments under fixed keys, and every later step
 * reads them back by those same keys. onViewCreated either goes straight to Google Pay in in-app
 * purchase mode, or fills in the server, role, product and price labels and wires one click
 * handler per payment method. Each handler validates the arguments with checkPayParams, closes the
 * fragment through the host OverseaActivity, then calls the matching OverseaSdk pay method with
 * the activity held in OverseaSdk.weakActivity.
 */
package com.alvinex.overseasdk.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alvinex.overseasdk.OverseaActivity
import com.alvinex.overseasdk.OverseaSdk
import com.alvinex.overseasdk.R
import com.alvinex.overseasdk.utils.ResourceUtils
import java.util.Currency
import java.util.Locale

class PayFragment : BaseFragment() {

    companion object {
        /**
         * The keys written here must match the ones read in checkPayParams and in the click
         * handlers, mixed casing included; a renamed key reads back null and then fails the check.
         */
        fun newInstance(gamePrice: String,
                        gamePriceCurrencyCode: String,
                        gameProductId: String,
                        gameOrderId: String,
                        roleName: String,
                        server: String,
                        productName: String,
                        callbackUrl: String,
                        extend: String
        ): PayFragment {
            val f = PayFragment()
            val b = Bundle()
            b.putString("gamePrice", gamePrice)
            b.putString("gamePriceCurrencyCode", gamePriceCurrencyCode)
            b.putString("gameProductId", gameProductId)
            b.putString("gameOrderId", gameOrderId)
            b.putString("role_name", roleName)
            b.putString("server", server)
            b.putString("PRODUCT_NAME", productName)
            b.putString("CALLBACK_URL", callbackUrl)
            b.putString("EXTEND", extend)
            f.arguments = b
            return f
        }
    }

    /**
     * Inflates with attachToRoot false so the fragment manager adds the view itself; the layout is
     * looked up by name through ResourceUtils rather than through an R constant.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
                ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_pay_dialog"),
                container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In-app purchase mode skips the chooser and goes straight to Google Pay
        if (OverseaSdk.sdkFloatWindiwPayStatusManager.inAppPurchase) {
            // The close below runs whether or not sdkGoolePay found an activity, and the return
            // keeps the chooser labels and handlers from being set up.
            sdkGoolePay()
            if (activity is OverseaActivity) {
                (activity as OverseaActivity).close(this)
            }
            return
        }
        // Reached only when the check above read false, so with the flag unchanged tv_google_pay
        // is hidden and tv_alipay, tv_wxpay and tv_paypal are shown.
        requireView().findViewById<TextView>(R.id.tv_google_pay).visibility =
                if (OverseaSdk.sdkFloatWindiwPayStatusManager.inAppPurchase) View.VISIBLE else View.GONE

        requireView().findViewById<TextView>(R.id.tv_alipay).visibility =
                if (OverseaSdk.sdkFloatWindiwPayStatusManager.inAppPurchase) View.GONE else View.VISIBLE

        requireView().findViewById<TextView>(R.id.tv_wxpay).visibility =
                if (OverseaSdk.sdkFloatWindiwPayStatusManager.inAppPurchase) View.GONE else View.VISIBLE

        requireView().findViewById<TextView>(R.id.tv_paypal).visibility =
                if (OverseaSdk.sdkFloatWindiwPayStatusManager.inAppPurchase) View.GONE else View.VISIBLE

        // Runs before the arguments!! reads below, so a missing field throws a RuntimeException
        // naming that field instead of a bare null-pointer failure.
        checkPayParams()

        requireView().findViewById<TextView>(R.id.tv_server_name).text = arguments!!.getString("server")
        // Replaces the text set just above; with server "S1" and role "Hero" the label reads
        // 【S1】Hero.
        requireView().findViewById<TextView>(R.id.tv_server_name).text = "【${arguments!!.getString("server")}】${arguments!!.getString("role_name")}"
        requireView().findViewById<TextView>(R.id.tv_pro_name).text = arguments!!.getString("PRODUCT_NAME")
        // The sign of gamePriceCurrencyCode, as the SDK's Chinese pages write it: "6.00" shows as
        // "¥6.00" in CNY and "US$6.00" in USD. A code that names no currency shows as it is.
        val currencyCode = arguments!!.getString("gamePriceCurrencyCode")!!
        requireView().findViewById<TextView>(R.id.tv_price).text =
                (runCatching { Currency.getInstance(currencyCode).getSymbol(Locale.CHINA) }.getOrNull() ?: currencyCode) + arguments!!.getString("gamePrice")!!
        // The iv image closes the chooser without starting any payment.
        requireView().findViewById<ImageView>(R.id.iv).setOnClickListener {
            if (activity is OverseaActivity) {
                (activity as OverseaActivity).close(this@PayFragment)
            }
        }
        // Each pay handler does nothing if OverseaSdk.weakActivity is null or its activity has
        // been collected; otherwise it checks the arguments again, closes this fragment, and
        // passes that activity, not the fragment's host, to the pay call.
        requireView().findViewById<TextView>(R.id.tv_alipay).setOnClickListener {
            OverseaSdk.weakActivity?.get()?.also {
                checkPayParams()
                if (activity is OverseaActivity) {
                    (requireActivity() as OverseaActivity).close(this@PayFragment)
                }
                // All four pay calls pass the nine fields in the same order that newInstance takes
                // them, so a change to one call's parameter order has to be made in the others
                // too.
                OverseaSdk.aliPay(it,
                        arguments!!.getString("gamePrice")!!,
                        arguments!!.getString("gamePriceCurrencyCode")!!,
                        arguments!!.getString("gameProductId")!!,
                        arguments!!.getString("gameOrderId")!!,
                        arguments!!.getString("role_name")!!,
                        arguments!!.getString("server")!!,
                        arguments!!.getString("PRODUCT_NAME")!!,
                        arguments!!.getString("CALLBACK_URL")!!,
                        arguments!!.getString("EXTEND")!!
                )
            }
        }
        // Same sequence as the tv_alipay handler, ending in OverseaSdk.wxPay.
        requireView().findViewById<TextView>(R.id.tv_wxpay).setOnClickListener {
            OverseaSdk.weakActivity?.get()?.also {
                checkPayParams()
                if (activity is OverseaActivity) {
                    (requireActivity() as OverseaActivity).close(this@PayFragment)
                }
                OverseaSdk.wxPay(it,
                        arguments!!.getString("gamePrice")!!,
                        arguments!!.getString("gamePriceCurrencyCode")!!,
                        arguments!!.getString("gameProductId")!!,
                        arguments!!.getString("gameOrderId")!!,
                        arguments!!.getString("role_name")!!,
                        arguments!!.getString("server")!!,
                        arguments!!.getString("PRODUCT_NAME")!!,
                        arguments!!.getString("CALLBACK_URL")!!,
                        arguments!!.getString("EXTEND")!!
                )
            }
        }
        // Same sequence again, ending in OverseaSdk.payPalPay.
        requireView().findViewById<TextView>(R.id.tv_paypal).setOnClickListener {
            OverseaSdk.weakActivity?.get()?.also {
                checkPayParams()
                if (activity is OverseaActivity) {
                    (requireActivity() as OverseaActivity).close(this@PayFragment)
                }
                OverseaSdk.payPalPay(it,
                        arguments!!.getString("gamePrice")!!,
                        arguments!!.getString("gamePriceCurrencyCode")!!,
                        arguments!!.getString("gameProductId")!!,
                        arguments!!.getString("gameOrderId")!!,
                        arguments!!.getString("role_name")!!,
                        arguments!!.getString("server")!!,
                        arguments!!.getString("PRODUCT_NAME")!!,
                        arguments!!.getString("CALLBACK_URL")!!,
                        arguments!!.getString("EXTEND")!!
                )
            }
        }
    }

    /**
     * Follows the handler sequence for Google Pay; it is public and is also called directly from
     * onViewCreated in in-app purchase mode.
     */
    fun sdkGoolePay() {
        OverseaSdk.weakActivity?.get()?.also {
            checkPayParams()
            if (activity is OverseaActivity) {
                (requireActivity() as OverseaActivity).close(this@PayFragment)
            }
            OverseaSdk.googlePay(it,
                arguments!!.getString("gamePrice")!!,
                arguments!!.getString("gamePriceCurrencyCode")!!,
                arguments!!.getString("gameProductId")!!,
                arguments!!.getString("gameOrderId")!!,
                arguments!!.getString("role_name")!!,
                arguments!!.getString("server")!!,
                arguments!!.getString("PRODUCT_NAME")!!,
                arguments!!.getString("CALLBACK_URL")!!,
                arguments!!.getString("EXTEND")!!
            )
        }
    }

    /**
     * Checks only for null, in the order the fields are stored, so the first missing key decides
     * the message; a null arguments bundle fails on the first check with "price is null", and an
     * empty string passes every check.
     */
    fun checkPayParams() {
        arguments?.getString("gamePrice") ?: throw RuntimeException("price is null")
        arguments?.getString("gamePriceCurrencyCode") ?: throw RuntimeException("price_currency_code is null")
        arguments?.getString("gameProductId") ?: throw RuntimeException("game product id is null")
        arguments?.getString("gameOrderId") ?: throw RuntimeException("game order id is null")
        arguments?.getString("role_name") ?: throw RuntimeException("role name is null")
        arguments?.getString("server") ?: throw RuntimeException("server is null")
        arguments?.getString("PRODUCT_NAME") ?: throw RuntimeException("product name is null")
        arguments?.getString("CALLBACK_URL") ?: throw RuntimeException("callback url is null")
        arguments?.getString("EXTEND") ?: throw RuntimeException("extend is null")
    }
}
