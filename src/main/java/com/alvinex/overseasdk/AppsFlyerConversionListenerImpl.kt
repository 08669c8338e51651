/*
 * Each AppsFlyer callback only writes what it receives through Logs.e, at error level even on
 * success; nothing is stored or passed on.
 */
package com.alvinex.overseasdk

import com.appsflyer.AppsFlyerConversionListener
import com.alvinex.overseasdk.utils.Logs

/**
 * Logs the attribution that AppsFlyer reports.
 */
class AppsFlyerConversionListenerImpl : AppsFlyerConversionListener {
    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
        // Null conversion data prints as "null" in the template and does not throw.
        Logs.e("AppsFlyer conversion data: $conversionData")
    }

    override fun onConversionDataFail(errorMessage: String?) {
        Logs.e("AppsFlyer conversion data failed: $errorMessage")
    }

    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
        Logs.e("AppsFlyer app open attribution: $attributionData")
    }

    override fun onAttributionFailure(errorMessage: String?) {
        Logs.e("AppsFlyer attribution failed: $errorMessage")
    }
}
