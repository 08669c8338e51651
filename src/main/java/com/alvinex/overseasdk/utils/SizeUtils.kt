/*
 * Converts dp to pixels with rounding: 10 dp at density 2.75 gives 28.
 */
package com.alvinex.overseasdk.utils

import android.content.res.Resources

object SizeUtils {
    fun dp2px(dp: Float) = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
