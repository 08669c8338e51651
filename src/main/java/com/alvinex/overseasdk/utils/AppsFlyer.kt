/*
 * Reports two custom AppsFlyer events: a one-time activation and an in-game patch update. Each
 * function builds a map of string keys to values and stamps it with the current local time, the
 * short name of the default time zone and the device's Android ID. It then logs the map and passes
 * it to AppsFlyerLib.trackEvent with OverseaSdk.app as context. activate checks a flag in
 * PrefCache and sends only while that flag is false.
 */
package com.alvinex.overseasdk.utils

import android.annotation.SuppressLint
import com.appsflyer.AppsFlyerLib
import com.alvinex.overseasdk.OverseaSdk
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.TimeZone

// Activation 事件
const val PREF_IS_ACTIVATED_KEY = "isActivated"
const val ACTIVATION_DATE_FORMAT = "yyyy年MM月dd日 HH时mm分ss秒"
const val AF_CUSTOM_EVENT_ANDROID_ID = "device_num"              // 设备id
const val AF_CUSTOM_EVENT_ACTIVATION = "af_custom_event_activation" // 激活事件
const val AF_CUSTOM_EVENT_ACTIVATION_TIME = "af_custom_event_activation_time" // 激活时间
/**
 * Same key string as AF_CUSTOM_EVENT_ANDROID_ID, so both events carry the device id under one
 * name.
 */
const val AF_CUSTOM_EVENT_ACTIVATION_ANDROID_ID = "device_num"              // 设备id
const val AF_CUSTOM_EVENT_ACTIVATION_TIMEZONE = "af_custom_event_activation_timeZone" // 事件时区



/**
 * 游戏内补丁更新版本
 */
const val AF_CUSTOM_EVENT_INGAME_VERION = "af_custom_event_in_game_updated_verison"

const val AF_CUSTOM_EVENT_INGAME_VERION_INFO = "af_custom_event_in_game_updated_verison_info"
/**
 * 游戏内补丁更新事件
 */
const val AF_CUSTOM_EVENT_IN_GAME_UPDATE = "af_custom_event_in_game_update"

const val AF_TIME = "af_custom_event_time"
const val AF_TIMEZONE = "af_custom_event_timeZone"


/**
 * The formatter uses the default time zone, which is why each event also sends the zone name.
 */
@SuppressLint("SimpleDateFormat")
val simpleDateFormat = SimpleDateFormat(ACTIVATION_DATE_FORMAT)

/**
 * 游戏内补丁更新上报
 */
fun AFGameUpDatedTo (version: String?, optionalInfo: String?) {
    val eventValues: MutableMap<String, Any?> = HashMap()
    eventValues[AF_CUSTOM_EVENT_ANDROID_ID] = DeviceUtils.getAndroidID(OverseaSdk.app)
    eventValues[AF_TIME] = simpleDateFormat.format(System.currentTimeMillis())
    eventValues[AF_TIMEZONE] = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
    eventValues[AF_CUSTOM_EVENT_INGAME_VERION] = version
    eventValues[AF_CUSTOM_EVENT_INGAME_VERION_INFO] = optionalInfo
    Logs.e("游戏内补丁更新事件上报$eventValues")
    AppsFlyerLib.getInstance().trackEvent(OverseaSdk.app, AF_CUSTOM_EVENT_IN_GAME_UPDATE, eventValues)
}

/**
 * 激活上报
 */
fun activate() {
    val isActivated = PrefCache.getData(PREF_IS_ACTIVATED_KEY, false) as Boolean
    val androidID = DeviceUtils.getAndroidID(OverseaSdk.app)
    if (!isActivated) {
        val eventValues: MutableMap<String, Any?> = HashMap()
        // The flag is written before the event is sent, so any later call skips the report
        // whatever trackEvent does.
        PrefCache.putData(PREF_IS_ACTIVATED_KEY, true)
        eventValues[AF_CUSTOM_EVENT_ACTIVATION_TIME] = simpleDateFormat.format(System.currentTimeMillis())
        eventValues[AF_CUSTOM_EVENT_ACTIVATION_TIMEZONE] = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
        eventValues[AF_CUSTOM_EVENT_ACTIVATION_ANDROID_ID] = androidID
        Logs.e("激活事件上报$eventValues")
        AppsFlyerLib.getInstance().trackEvent(OverseaSdk.app, AF_CUSTOM_EVENT_ACTIVATION, eventValues)
    }
}
