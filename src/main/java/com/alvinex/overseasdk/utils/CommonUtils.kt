package com.alvinex.overseasdk.utils

import android.view.MotionEvent
import android.view.View
import android.widget.EditText

object CommonUtils {
    /**
     * The text with each character outside ASCII written as a \uXXXX escape, so that it can go in an HTTP
     * header. charset names the encoding the text came in; a Kotlin String is already decoded.
     */
    fun toUnicode(text: String, charset: String): String {
        val sb = StringBuilder()
        for (c in text) {
            if (c.code < 0x80) sb.append(c) else sb.append(String.format("\\u%04x", c.code))
        }
        return sb.toString()
    }

    /** True when an EditText has the focus and the touch falls outside it. */
    fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v !is EditText) {
            return false
        }
        val location = IntArray(2)
        v.getLocationInWindow(location)
        val inside = event.x > location[0] && event.x < location[0] + v.width &&
                event.y > location[1] && event.y < location[1] + v.height
        return !inside
    }
}
