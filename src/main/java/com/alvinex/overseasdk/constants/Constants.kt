/*
 * Shared SDK settings: the log tag, the payment public key, the social platform config asset and
 * its section keys, and the user agreement links with their text color.
 */
package com.alvinex.overseasdk.constants

import android.graphics.Color

const val LOG_TAG: String = "LOG_OVERSEA_SDK"

/** 支付 **/
const val PAY_PUBLIC_KEY: String = "BASE_64_ENCODED_PUBLIC_KEY"

/** 社交平台配置 **/
const val ASSETS_SOCIAL_FILE_NAME = "social.ini"
const val INI_KEY_FACEBOOK = "FACEBOOK"
const val INI_KEY_LINE = "LINE"

/** ----- 用户协议 start ----- **/
var USER_SERVICE_PROTOCOL = "https://api.sdk.example/agreement.html"
var USER_PRIVACY_PROTOCOL = "https://api.sdk.example/privacy.html   "

val USER_PROTOCOL_TEXT_COLOR = Color.parseColor("#0c63b3")
/** ----- 用户协议 end ----- **/
