/*
 * Callback pair reporting a payment's outcome, with an optional error message.
 */
package com.alvinex.overseasdk.http.callback

/**
 * 支付回调
 */
interface OverseaPayListener {

   fun payFail(errorMsg : String?)

   fun paySuccess()
}
