/*
 * Collects device identifiers and build details; getDeviceInfoJson bundles them into the JSON
 * string that the device upload sends.
 */
package com.alvinex.overseasdk.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import org.json.JSONObject
import java.util.UUID

object DeviceUtils {
    /**
     * Gives an empty string when the system returns no Android id.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidID(context: Context): String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** Stable for this device and app: made from the Android id and the model. */
    fun getUniqueId(context: Context): String =
            UUID.nameUUIDFromBytes((getAndroidID(context) + Build.MANUFACTURER + Build.MODEL).toByteArray()).toString()

    /**
     * Each call rebuilds the JSON and reads the Android id twice, once directly and once inside
     * getUniqueId.
     */
    fun getDeviceInfoJson(context: Context): String = JSONObject()
            .put("model", Build.MODEL)
            .put("brand", Build.BRAND)
            .put("system_version", Build.VERSION.RELEASE)
            .put("android_id", getAndroidID(context))
            .put("unique_id", getUniqueId(context))
            .toString()
}
