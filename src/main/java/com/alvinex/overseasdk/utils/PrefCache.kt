/*
 * Stores and reads loose values in one SharedPreferences file, choosing the typed getter or putter
 * by the value's runtime type.
 */
package com.alvinex.overseasdk.utils

import android.content.Context
import com.alvinex.overseasdk.OverseaSdk

/**
 * Small flags and values kept in SharedPreferences; getData gives a value of the default's type.
 */
object PrefCache {
    private val sp get() = OverseaSdk.app.getSharedPreferences("oversea_pref_cache", Context.MODE_PRIVATE)

    /**
     * For example, getData("n", 0) calls getInt and returns an Int, while a Double or any other
     * type falls to the string branch and comes back as its toString text.
     */
    fun getData(key: String, defaultValue: Any): Any = when (defaultValue) {
        is Boolean -> sp.getBoolean(key, defaultValue)
        is Int -> sp.getInt(key, defaultValue)
        is Long -> sp.getLong(key, defaultValue)
        is Float -> sp.getFloat(key, defaultValue)
        else -> sp.getString(key, defaultValue.toString())!!
    }

    fun putData(key: String, value: Any) {
        val editor = sp.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
