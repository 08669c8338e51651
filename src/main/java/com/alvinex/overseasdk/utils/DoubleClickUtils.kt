package com.alvinex.overseasdk.utils

import android.os.SystemClock

/**
 * A tap within MIN_CLICK_INTERVAL of the last accepted one is a double click.
 */
object DoubleClickUtils {
    private const val MIN_CLICK_INTERVAL = 1000L
    private var lastClickTime = -MIN_CLICK_INTERVAL

    @JvmStatic
    fun isDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true
        }
        lastClickTime = now
        return false
    }
}
