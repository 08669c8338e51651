/*
 * Holds one in-app product ID, exposed by getter and as one-item list.
 */
package com.alvinex.overseasdk.pay

object GameSku {
    private var GAS: String = "10001";
    fun getGAS():String{
        return GAS
    }

    val INAPP_SKUS = listOf(GAS)
}
