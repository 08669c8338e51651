/*
 * Builds and sends the SDK's server requests. Every public method starts from post(), which joins
 * baseUrl with the method's path, tags the request with that path and adds the stored session
 * token as the Authorization header. The method then adds its own form fields and calls OkGo's
 * execute, so the answer or the failure reaches only the JsonCallBack passed in. Calls about the
 * game add game_id from OverseaSdk.getGameId(), and the two purchase calls build their fields
 * through purchaseRequest. No method stores what the server returns, so the token must already be
 * saved when a call that needs it is built.
 */
package com.alvinex.overseasdk.http.engine

import com.android.billingclient.api.Purchase
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.request.PostRequest
import com.alvinex.overseasdk.OverseaSdk
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.utils.DeviceUtils
import com.alvinex.overseasdk.utils.Logs

/**
 * Every call to the SDK's server: a form POST to baseUrl + path that carries the session token in the
 * Authorization header.
 */
object HttpManager {
    /** The SDK server; a host points it elsewhere before sdkInitialize, e.g. at a test server. */
    @JvmStatic
    var baseUrl = "https://api.gamesdk.example/v1/"

    /** For calls whose answer only matters to the server: it logs the outcome. */
    @JvmField
    val DEFAULT_JSON_CALLBACK = object : JsonCallBack<String>() {
        override fun onCallBackSuccess(data: String?) {
            Logs.e("request done: $data")
        }

        override fun onCallBackError(errorMsg: String?, code: Int) {
            Logs.e("request failed: $errorMsg # $code")
        }
    }

    /**
     * The token is read from preferences each time a request is built, not held here, so a request
     * built after login carries the new token. Tagging by path gives every pending call to the
     * same path one shared tag, which is the key OkGo's cancelTag works on.
     */
    private fun <T> post(path: String): PostRequest<T> =
            OkGo.post<T>(baseUrl + path)
                    .tag(path)
                    .headers("Authorization", OverseaSdk.preferences.userAuth)

    /**
     * Account and password go as typed; whatever the reply holds, such as a token, reaches only
     * callBack, since nothing is saved here.
     */
    fun <T> userLogin(account: String, password: String, callBack: JsonCallBack<T>) =
            post<T>("user/login").params("account", account).params("password", password).execute(callBack)

    /**
     * Both passwords are sent as given; this method makes no comparison of them.
     */
    fun <T> userRegiest(account: String, password: String, confirmPassword: String, callBack: JsonCallBack<T>) =
            post<T>("user/register").params("account", account).params("password", password)
                    .params("password_confirmation", confirmPassword).execute(callBack)

    /**
     * Sends no fields: only the path and the Authorization header go with it.
     */
    fun <T> ykRegiest(callBack: JsonCallBack<T>) = post<T>("user/yk").execute(callBack)

    fun <T> facebookLogin(accessToken: String, callBack: JsonCallBack<T>) =
            post<T>("user/facebook").params("access_token", accessToken).execute(callBack)

    /**
     * With no fields, the server can tell whose info to return only from the Authorization header,
     * so this is useful only once a token is stored.
     */
    fun <T> fetchUserInfo(callBack: JsonCallBack<T>) = post<T>("user/info").execute(callBack)

    fun <T> bindEmail(email: String, callBack: JsonCallBack<T>) =
            post<T>("user/bindEmail").params("email", email).execute(callBack)

    /**
     * Sends the account and the old password with the new one, so the request names the account
     * outright rather than through the token alone.
     */
    fun <T> modifyPwd(account: String, password: String, newPassword: String, callBack: JsonCallBack<T>) =
            post<T>("user/modifyPwd").params("account", account).params("password", password)
                    .params("new_password", newPassword).execute(callBack)

    fun <T> retrievePwdByEmail(email: String?, callBack: JsonCallBack<T>) =
            post<T>("user/retrievePwd").params("email", email).execute(callBack)

    /**
     * The session to end is named only by the Authorization header, which post() reads at build
     * time, so this must be built before the stored token is cleared.
     */
    fun <T> logout(callBack: JsonCallBack<T>) = post<T>("user/logout").execute(callBack)

    /**
     * device_info is one JSON string from DeviceUtils, holding the model, brand, system version
     * and the two device ids.
     */
    fun <T> uploadInfo(callBack: JsonCallBack<T>) =
            post<T>("device/upload").params("game_id", OverseaSdk.getGameId())
                    .params("device_info", DeviceUtils.getDeviceInfoJson(OverseaSdk.app)).execute(callBack)

    fun <T> uploadGamePlayerInfo(roleName: String, server: String, roleId: String, serverId: String, callBack: JsonCallBack<T>) =
            post<T>("player/upload").params("game_id", OverseaSdk.getGameId()).params("role_name", roleName)
                    .params("server", server).params("role_id", roleId).params("server_id", serverId).execute(callBack)

    fun <T> uploadGamePlayerLevelUp(roleName: String, server: String, level: String, callBack: JsonCallBack<T>) =
            post<T>("player/levelUp").params("game_id", OverseaSdk.getGameId()).params("role_name", roleName)
                    .params("server", server).params("level", level).execute(callBack)

    /** Answers from the last stored list first, so that a later start has the products before the network. */
    fun <T> queryProductIds(callBack: JsonCallBack<T>) =
            post<T>("product/ids").params("game_id", OverseaSdk.getGameId())
                    .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).execute(callBack)

    /** Whether the floating ball shows and whether payment goes straight to Google Play. */
    fun <T> queryStatus(callBack: JsonCallBack<T>) =
            post<T>("sdk/status").params("game_id", OverseaSdk.getGameId()).execute(callBack)

    /**
     * Price and currency go as the strings the game passed, with no parsing; productId may be
     * null.
     */
    fun <T> createOrder(gameOrderId: String, gamePrice: String, gamePriceCurrencyCode: String, roleName: String, server: String,
                        productName: String, callbackUrl: String, extend: String, productId: String?, callBack: JsonCallBack<T>) =
            post<T>("order/create").params("game_id", OverseaSdk.getGameId()).params("game_order_id", gameOrderId)
                    .params("price", gamePrice).params("currency", gamePriceCurrencyCode).params("role_name", roleName)
                    .params("server", server).params("product_name", productName).params("callback_url", callbackUrl)
                    .params("extend", extend).params("product_id", productId).execute(callBack)

    /**
     * The three payment calls differ only in path; each sends fsNumber as fs_number.
     */
    fun <T> alipay(fsNumber: String, callBack: JsonCallBack<T>) =
            post<T>("order/alipay").params("fs_number", fsNumber).execute(callBack)

    fun <T> wx(fsNumber: String, callBack: JsonCallBack<T>) =
            post<T>("order/wx").params("fs_number", fsNumber).execute(callBack)

    fun <T> paypal(fsNumber: String, callBack: JsonCallBack<T>) =
            post<T>("order/paypal").params("fs_number", fsNumber).execute(callBack)

    /** Asks whether the purchase belongs to the order and is still to be delivered. */
    fun <T> queryOrderStatus(purchase: Purchase, profileId: String?, callBack: JsonCallBack<T>) =
            purchaseRequest<T>("order/check", purchase, profileId).execute(callBack)

    /** Has the server deliver the consumed purchase's product to the game. */
    fun <T> queryConsumeStatus(purchase: Purchase, profileId: String, callBack: JsonCallBack<T>) =
            purchaseRequest<T>("order/deliver", purchase, profileId).execute(callBack)

    /**
     * Shared by the check and deliver calls so that both send the same three fields: profileId as
     * fs_number, the purchase token, and the first entry of purchase.skus as product_id. A
     * purchase with several skus reports only its first, and an empty skus list makes first()
     * throw NoSuchElementException before anything is sent.
     */
    private fun <T> purchaseRequest(path: String, purchase: Purchase, profileId: String?) =
            post<T>(path).params("fs_number", profileId).params("product_id", purchase.skus.first())
                    .params("purchase_token", purchase.purchaseToken)

    fun <T> checkUpdate(callBack: JsonCallBack<T>) =
            post<T>("app/update").params("game_id", OverseaSdk.getGameId()).execute(callBack)
}
