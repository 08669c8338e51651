/*
 * Writes every SDK message at error level under LOG_TAG.
 */
package com.alvinex.overseasdk.utils

import android.util.Log
import com.alvinex.overseasdk.constants.LOG_TAG

object Logs {
    fun e(msg: String) {
        Log.e(LOG_TAG, msg)
    }
}
