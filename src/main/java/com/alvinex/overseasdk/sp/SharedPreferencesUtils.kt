/*
 * Reads and writes the SDK's settings and user data in one private SharedPreferences file.
 * getInstance makes a new wrapper on each call, and all wrappers see the same stored values.
 * Setters use apply, so a value is visible to reads at once while the disk write happens later.
 */
package com.alvinex.overseasdk.sp

import android.content.Context

/**
 * The SDK's settings and the logged-in user's data, kept in SharedPreferences.
 */
class SharedPreferencesUtils private constructor(context: Context) {
    private val sp = context.getSharedPreferences("oversea_sdk", Context.MODE_PRIVATE)

    /**
     * The non-null properties default to an empty string when unset, which is why the !! on
     * getString holds.
     */
    var gameId: String
        get() = sp.getString("game_id", "")!!
        set(value) = sp.edit().putString("game_id", value).apply()

    var slug: String
        get() = sp.getString("slug", "")!!
        set(value) = sp.edit().putString("slug", value).apply()

    var userEmail: String?
        get() = sp.getString("user_email", null)
        set(value) = sp.edit().putString("user_email", value).apply()

    var userName: String?
        get() = sp.getString("user_name", null)
        set(value) = sp.edit().putString("user_name", value).apply()

    /** The session token that the server sent at login; every request carries it. */
    var userAuth: String
        get() = sp.getString("user_auth", "")!!
        set(value) = sp.edit().putString("user_auth", value).apply()

    var firstOpen: Boolean
        get() = sp.getBoolean("first_open", true)
        set(value) = sp.edit().putBoolean("first_open", value).apply()

    companion object {
        fun getInstance(context: Context) = SharedPreferencesUtils(context.applicationContext)
    }
}
