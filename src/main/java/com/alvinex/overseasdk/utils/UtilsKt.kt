/*
 * Holds small helpers: a short toast for non-null text, cancelling OkGo requests by tag, and
 * reading keys from an asset file in properties format, either as one string or split on commas.
 */
@file:JvmName("UtilsKt")

package com.alvinex.overseasdk.utils

import android.content.Context
import android.widget.Toast
import com.lzy.okgo.OkGo
import com.lzy.okgo.request.base.Request
import java.util.Properties

fun Context.showToast(text: String?)
{
    text?.let {
        Toast.makeText(this,it, Toast.LENGTH_SHORT).show()
    }
}

fun cancelRequest(request: Request<out Any, out Request<Any, Request<*, *>>>?) {
    OkGo.cancelTag(OkGo.getInstance().okHttpClient, request?.tag)
}

//get  key -> value
fun readIniValue(context: Context?, fileName: String, key: String): String {
    val props = Properties()

    // A null context leaves props empty, so the result is "".
    context?.let {
        context.assets.open(fileName).use { props.load(it) }
    }

    return if (props.get(key) != null) {
        props.get(key).toString()
    } else {
        ""
    }
}

//get  key -> comma separated values, null when empty
fun readIniValues(context: Context?, fileName: String, key: String): List<String>? {
    val value = readIniValue(context, fileName, key)
    if (value.isEmpty()) {
        return null
    }
    // Splits with no trimming: "a, b" gives ["a", " b"].
    return value.split(",")
}
