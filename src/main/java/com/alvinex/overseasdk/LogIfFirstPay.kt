package com.alvinex.overseasdk

import com.alvinex.overseasdk.utils.FirebaseEvent
import com.alvinex.overseasdk.utils.PrefCache

/**
 * Logs FirebaseEvent.firstPaymentGift at a user's first payment, keeping that order's number.
 */
suspend fun logIfFirstPayBody(number: String, slug: String) {
    val key = slug + "_first_pay_order"
    if ((PrefCache.getData(key, "") as String).isEmpty()) {
        PrefCache.putData(key, number)
        FirebaseEvent.firstPaymentGift(slug)
    }
}
