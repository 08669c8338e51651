package com.alvinex.overseasdk.view

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * A link in text, drawn without an underline; its colour comes from a ForegroundColorSpan beside it.
 */
abstract class NoLineClickSpan : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
