/*
 * Acts as the single static entry point a game calls for set-up, login, sharing, payments and
 * analytics events. sdkInitialize must run first with the Application, because preferences, OkGo
 * and AppsFlyer all depend on app. onCreate then binds the current activity, builds the Facebook
 * share dialog and Play Billing client, fetches the product-id table and starts the billing
 * connection. A Google Play purchase runs through googlePay, which maps the game product id to a
 * cached ProductIdBean and SkuDetails and creates a server order. startPay launches the billing
 * flow, and isPurchaseValid, handleConsumablePurchaseAsync and requestServerDeliverProduct handle
 * the purchase afterwards. Most analytics helpers build a parameter map, send it to AppsFlyer
 * under an event name, and post it as JSON to the server through cpEvent.
 */
package com.alvinex.overseasdk

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Base64
import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.lzy.okgo.OkGo
import com.lzy.okgo.cookie.CookieJarImpl
import com.lzy.okgo.cookie.store.DBCookieStore
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response
import com.alvinex.overseasdk.activity.WebViewActivity
import com.alvinex.overseasdk.constants.ASSETS_SOCIAL_FILE_NAME
import com.alvinex.overseasdk.constants.INI_KEY_FACEBOOK
import com.alvinex.overseasdk.floatingball.FloatPopup
import com.alvinex.overseasdk.floatingball.Util
import com.alvinex.overseasdk.http.PrintIntercepter
import com.alvinex.overseasdk.http.bean.ProductBean
import com.alvinex.overseasdk.http.bean.ProductIdBean
import com.alvinex.overseasdk.http.bean.ProductIdListBean
import com.alvinex.overseasdk.http.bean.SkuChild
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.http.callback.OverseaPayListener
import com.alvinex.overseasdk.http.callback.OverseaUserListener
import com.alvinex.overseasdk.http.engine.HttpManager
import com.alvinex.overseasdk.pay.db.OrderUtils
import com.alvinex.overseasdk.share.FacebookShareResult
import com.alvinex.overseasdk.share.OverseaShareListener
import com.alvinex.overseasdk.share.ShareType
import com.alvinex.overseasdk.sp.SharedPreferencesUtils
import com.alvinex.overseasdk.utils.CommonUtils
import com.alvinex.overseasdk.utils.DeviceUtils
import com.alvinex.overseasdk.utils.DoubleClickUtils
import com.alvinex.overseasdk.utils.Logs
import com.alvinex.overseasdk.utils.ResourceUtils
import com.alvinex.overseasdk.utils.activate
import com.alvinex.overseasdk.utils.AFGameUpDatedTo
import com.alvinex.overseasdk.utils.readIniValue
import com.alvinex.overseasdk.utils.showToast

import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.logging.Level

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import org.json.JSONObject

/**
 * All SDK state lives in object-level fields, so every activity and callback shares one set of
 * listeners, one billing client, the cached product lists and the login flag.
 */
object OverseaSdk {
    /**
     * The set* methods replace these listeners, and each one is read when its event happens, so a
     * listener set after onCreate still gets later callbacks; while a listener is null, its events
     * are dropped.
     */
    private var overseaUserListener: OverseaUserListener? = null
    private var overseaPayListener: OverseaPayListener? = null
    private var overseaShareListener: OverseaShareListener? = null
    /**
     * The reference is weak so the SDK does not keep a finished activity alive. onCreate and each
     * pay entry point replace it, and callbacks built later call get() and may receive null.
     */
    var weakActivity: WeakReference<Activity>? = null
    /**
     * Built in onCreate; any billing call made before then throws
     * UninitializedPropertyAccessException, as lateinit requires.
     */
    private lateinit var billingClient: BillingClient
    /**
     * googlePay searches these Play SkuDetails by google_product_id; a null value is treated as an
     * empty list.
     */
    internal var skuDetailsList: List<SkuDetails>? = null

    /**
     * Both are created in onCreate. onActivityResult forwards to facebookShareCm, which is how the
     * dialog's registered callback learns the share outcome.
     */
    private lateinit var facebookShareCm: CallbackManager
    private lateinit var facebookShareDialog: ShareDialog
    /**
     * Assigned first in sdkInitialize; preferences, the AppsFlyer event calls and therefore
     * cpEvent all depend on it.
     */
    lateinit var app: Application
    /**
     * Volatile, so a change made on one thread is seen by the others. releaseFloatPop and logout
     * clear it, and onResume shows the floating popup only while it is true.
     */
    @Volatile
    var isLogin = false
    /**
     * Records whether Util already held a context when releaseFloatPop last ran.
     */
    var previousExist = false
    /**
     * Lazy, so it is created on first access; that access must come after app is set, which is why
     * sdkInitialize assigns app before it writes gameId.
     */
    val preferences by lazy {
        SharedPreferencesUtils.getInstance(app.applicationContext) }

    /**
     * Set in onCreate and read by calltoPayInternal, so a pay method called before onCreate throws
     * here.
     */
    lateinit var firebaseAnalytics : FirebaseAnalytics

    /**
     * gameId is the value passed to sdkInitialize, and both getters need preferences to be usable.
     */
    fun getGameId() = preferences.gameId

    fun getSlug() = preferences.slug

    /**
     * Shared by all payments: startPay overwrites its four keys each time, so the map only
     * reflects the latest billing flow.
     */
    private val payEventValue = HashMap<String, Any>()

    /**
     * Its syncStatus runs during sdkInitialize, and onResume reads showFloatPop from it.
     */
    val sdkFloatWindiwPayStatusManager = SdkFloatWindiwPayStatusManager()

    /**
     * Order matters here. app is assigned before preferences is touched, and OkGo is configured
     * before the other subsystems, so any later OkGo request sees the configured client and common
     * headers.
     */
    @JvmStatic
    fun sdkInitialize(application: Application, gameId: String) {
        app = application
        preferences.gameId = gameId

        initOkGoConfig(application)
        sdkFloatWindiwPayStatusManager.syncStatus()
        // The Facebook application id comes from the facebook_app_id string resource.
        FacebookSdk.setApplicationId(app.getString(R.string.facebook_app_id))
        initAppsFlyerConfig(application)
        val crashHandler = CrashHandler.getInstance()
        crashHandler.init(app)
    }
    /**
     * The pattern uses Chinese year, month, day, hour, minute and second markers. getTime adds a
     * space and the default zone's short standard-time name; because the first getDisplayName
     * argument is false, daylight saving is ignored.
     */
    val simpleDateFormat = SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒")
    fun getTime() = simpleDateFormat.format(System.currentTimeMillis()) + " " + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);

    private fun initAppsFlyerConfig(application: Application) {
        val conversionDataListener = AppsFlyerConversionListenerImpl()

        // If afconf.ini or its AF_DEV_KEY entry cannot be read, the exception is swallowed and the
        // key keeps its initial value.
        var afDevKey = ""
        try {
            afDevKey = readIniValue(application, "afconf.ini", "AF_DEV_KEY")
        } catch (e: Exception) {
        }
        val appsFlyer = AppsFlyerLib.getInstance()
        // A device-derived id from DeviceUtils becomes the AppsFlyer customer user id only when
        // the AppUserId property is null or empty, so an id that is already present is kept.
        val customerUserId = AppsFlyerProperties.getInstance().getString("AppUserId")
        if (customerUserId == null || customerUserId.isEmpty())
            appsFlyer.setCustomerUserId(DeviceUtils.getUniqueId(application))
        // IMEI collection is turned off before init and startTracking run.
        AppsFlyerLib.getInstance().setCollectIMEI(false)
        appsFlyer.init(afDevKey, conversionDataListener, application)
        appsFlyer.startTracking(application)
    }

    private fun initOkGoConfig(application: Application) {
        val okHttpClientBuilder = OkHttpClient.Builder()

        //log相关
        val loggingInterceptor = HttpLoggingInterceptor("HttpManagerOkGo")
        // Interceptors run in the order they are added, so PrintIntercepter sees each request
        // before the body-level logging interceptor does; cookies persist in a database-backed
        // store.
        okHttpClientBuilder.addInterceptor(PrintIntercepter())
        okHttpClientBuilder.cookieJar(CookieJarImpl(DBCookieStore(application)))

        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY)
        loggingInterceptor.setColorLevel(Level.INFO)
        okHttpClientBuilder.addInterceptor(loggingInterceptor)

        //超时时间设置
        okHttpClientBuilder.readTimeout(20000, TimeUnit.MILLISECONDS)      //全局的读取超时时间
        // Read, write and connect timeouts are each 20000 ms, which is 20 seconds.
        okHttpClientBuilder.writeTimeout(20000, TimeUnit.MILLISECONDS)     //全局的写入超时时间
        okHttpClientBuilder.connectTimeout(20000, TimeUnit.MILLISECONDS)   //全局的连接超时时间

        // Every OkGo request gets these common headers: an Accept header for JSON, an Info header
        // holding the device info JSON run through CommonUtils.toUnicode, and an Authorization
        // header with no value. setRetryCount(0) means a failed request is not retried.
        OkGo.getInstance().init(application)
                .setOkHttpClient(okHttpClientBuilder.build())
                .addCommonHeaders(HttpHeaders("Accept", "application/json"))
                .addCommonHeaders(HttpHeaders("Info", CommonUtils.toUnicode(DeviceUtils.getDeviceInfoJson(application), "UTF-8")))
                .addCommonHeaders(HttpHeaders("Authorization", ""))
                .setRetryCount(0)
    }

    /** 清除悬浮窗引用
     */
    fun releaseFloatPop(activity: Activity) {
        // isLogin is cleared, so onResume shows nothing until login state is set again.
        // previousExist must be read before releaseActivity and setContext change Util's context.
        // The popup is rebuilt only when a context existed earlier, so the first launch recreates
        // nothing.
        isLogin = false
        previousExist = Util.getContext() != null
        Logs.e( "floatpop.activity exist=$previousExist when launch")
        Util.releaseActivity()
        Util.setContext(activity)
        if (previousExist) {
            FloatPopup.reCreate()
        }
    }

    /**
     * Must be called from the game's main activity before any billing, sharing or pay call,
     * because it creates facebookShareCm, facebookShareDialog, billingClient and
     * firebaseAnalytics. Calling it again replaces all four with objects bound to the new
     * activity.
     */
    @JvmStatic
    fun onCreate(activity: Activity) {
        releaseFloatPop(activity)
        activate()

        // Util's context is set again after activate(), so it points at this activity even though
        // releaseFloatPop already set it.
        Util.setContext(activity)
        weakActivity = WeakReference(activity)

        facebookShareCm = CallbackManager.Factory.create()
        // The dialog is bound to the activity taken from weakActivity, which was assigned just
        // above.
        facebookShareDialog = ShareDialog(weakActivity?.get())
        facebookShareDialog.registerCallback(facebookShareCm, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result?) {
                Log.d("LOG_OVERSEA_SDK", "facebook share success")
                // A successful share always reports ShareType.Facebook with
                // FacebookShareResult("1"); the Sharer.Result itself is not passed on.
                overseaShareListener?.shareSuccess(ShareType.Facebook, FacebookShareResult("1"))
            }

            override fun onCancel() {
                Log.d("LOG_OVERSEA_SDK", "facebook share cancel")
                overseaShareListener?.shareCancel()
            }

            override fun onError(error: FacebookException?) {
                Log.d("LOG_OVERSEA_SDK", "facebook share error")
                overseaShareListener?.shareError(error?.message)
            }
        })

        // Purchase updates from flows launched by startPay are delivered to this listener.
        val purchasesUpdatedListener = PurchasesUpdatedListenerImpl()

        val billingClientBuilder = BillingClient.newBuilder(activity)
        // Pending purchases are enabled on the builder, so the client also accepts purchases that
        // complete later.
        billingClient = billingClientBuilder.setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build()

        // The product-id table is requested before connecting. productIdList stays null until the
        // response arrives, and any pay method called before then stops at the missing
        // ProductIdBean.
        queryProductIdsFromServerForThirdPay()

        // Starts a connection only if the new client is not yet ready.
        connectToPlayBillingService()

        firebaseAnalytics = FirebaseAnalytics.getInstance(activity)

        // Only the first run ever sees the default true; that run writes false.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("firebase_first_open", true)) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putBoolean("firebase_first_open", false).apply()
        }

        printHash(activity)

    }

    /**
     * Logs a Base64 SHA-1 digest of each signing certificate under the tag KeyHash:. A missing
     * package or digest algorithm is ignored without any log line.
     */
    private fun printHash(activity: Activity) {
        try {
            val info = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val result = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                Log.d("KeyHash:", result)
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }
    }

    /**
     * Shows the floating popup only when logged in and the status manager allows it; if
     * getInstance returns null, nothing happens.
     */
    @JvmStatic
    fun onResume() {
        if (isLogin && sdkFloatWindiwPayStatusManager.showFloatPop) {
            FloatPopup.getInstance()?.show()
        }
    }

    /**
     * Both values are passed unchanged to AFGameUpDatedTo, and either may be null.
     */
    fun gameUpdatedTo(fixedVersion: String?, optionalInfo: String?) {
        AFGameUpDatedTo(fixedVersion, optionalInfo)
    }


    /**
     * The update-check result goes to UpdateCallback, which holds the activity.
     */
    private fun checkUpdate(activity: Activity) {
        HttpManager.checkUpdate(UpdateCallback(activity))
    }

    //start the google store activity
    @JvmStatic
    fun toActivity(context: Context, dstPackageName: String) {
        // Builds a Play Store details URL for the package name and limits the intent to the
        // com.android.vending package. For com.example.game the URL ends in
        // details?id=com.example.game. If that app is missing, ActivityNotFoundException is caught
        // and a toast is shown instead.
        val skipGooglePlay = Uri.parse("https://play.google.com/store/apps/details?id=$dstPackageName")
        val intent = Intent(Intent.ACTION_VIEW, skipGooglePlay)
        intent.setPackage("com.android.vending")
        try {
            context.startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            context.showToast(context.getString(R.string.com_jiuzhou_overseasdk_cannot_find_play_store))
        }
    }

    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Must be forwarded from the host activity's onActivityResult after onCreate, or the share
        // callbacks never fire; calling it before onCreate throws because facebookShareCm is
        // lateinit.
        facebookShareCm.onActivityResult(requestCode, resultCode, intent)
    }



    @JvmStatic
    fun login(context: Context) {
        // Login itself is handled by OverseaActivity; this only forwards the context.
        OverseaActivity.login(context)
    }

    @JvmStatic
    fun logout() {
        // Clears the login flag first so onResume stops showing the popup. It then releases the
        // popup, tells the server, ends any unexpired Facebook session and finally notifies the
        // user listener.
        isLogin = false
        FloatPopup.getInstance()?.release()
        HttpManager.logout(HttpManager.DEFAULT_JSON_CALLBACK)
        //清空浮窗
        if (FloatPopup.getInstance() != null) {
            FloatPopup.getInstance()!!.release()
        }
        //清除facebook
        val fbAccessToken = AccessToken.getCurrentAccessToken()
        // LoginManager.logOut is called only when a current token exists and has not expired.
        if (fbAccessToken != null && !fbAccessToken.isExpired) {
            LoginManager.getInstance().logOut()
        }

        overseaUserListener?.logout()
    }

    @JvmStatic
    fun bindEmail(context: Context) {
        // Opens the bind-email screen only when no email is stored. Otherwise it shows the
        // already-bound message, whose string id is looked up by resource name at run time.
        val userEmail = preferences.userEmail
        if (userEmail.isNullOrEmpty()) {
            OverseaActivity.bindEmail(context)
        } else {
            context.showToast(context.resources.getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_already_bind_email")))
        }
    }

    //---------------------------------------------
    @JvmStatic
    fun setUserListener(overseaUserListener: OverseaUserListener?) {
        this.overseaUserListener = overseaUserListener
    }

    @JvmStatic
    internal fun getUserListener() = overseaUserListener

    //---------------------------------------------
    @JvmStatic
    fun setPayListener(overseaPayListener: OverseaPayListener?) {
        this.overseaPayListener = overseaPayListener
    }

    @JvmStatic
    internal fun getPayListener() = overseaPayListener

    //---------------------------------------------
    @JvmStatic
    fun setShareListener(shareListener: OverseaShareListener) {
        // Unlike the other setters, this takes a non-null listener, so Kotlin callers cannot clear
        // it through this method.
        overseaShareListener = shareListener
    }

    @JvmStatic
    fun shareToFacebook(activity: Activity) {
        // Shows the share dialog that onCreate registered, with the link that assets social.ini holds.
        val link = readIniValue(activity, ASSETS_SOCIAL_FILE_NAME, INI_KEY_FACEBOOK)
        facebookShareDialog.show(ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build())
    }

    //---------------------------------------------
    @JvmStatic
    fun uploadDeviceInfo() {
        HttpManager.uploadInfo(HttpManager.DEFAULT_JSON_CALLBACK)
    }

    @JvmStatic
    fun uploadGamePlayerInfo(roleName: String, server: String, role_id : String, server_id : String) {
        HttpManager.uploadGamePlayerInfo(roleName, server, role_id, server_id, HttpManager.DEFAULT_JSON_CALLBACK)
    }
    @JvmStatic
    fun uploadGamePlayerLevelUp(roleName: String, server: String, level: String) {
        // Only levels that end in 0, or equal 1, are reported: 1, 10 and 20 pass, while 15 does
        // not. A matching level goes to the server and to AppsFlyer as af_level_achieved with an
        // af_level value.
        if(level.endsWith("0") || level == "1") {
            HttpManager.uploadGamePlayerLevelUp(roleName, server, level, HttpManager.DEFAULT_JSON_CALLBACK)
            val params: HashMap<String, Any> = HashMap<String, Any>()
            params["af_level"] = level
            AppsFlyerLib.getInstance().trackEvent(app, "af_level_achieved", params)
        }
    }

    @JvmStatic
    fun gotoUrl(activity: Activity, url: String){
        // The match is case-sensitive. URLs containing facebook open in the in-app
        // WebViewActivity, while any other URL, including one with Facebook capitalised, goes to
        // whichever app handles ACTION_VIEW.
        if (!url.contains("facebook")) {
            activity.startActivity( Intent(Intent.ACTION_VIEW, Uri.parse(url)) )
        } else {
            WebViewActivity.openUrl(activity, url)
        }
    }


    /**
     * Server mapping from game product ids to store product ids, filled by
     * queryProductIdsFromServerForThirdPay; every pay method looks products up here.
     */
    internal var productIdList: List<ProductIdBean>? = null

    /**
     * Readable from Java as a static property, but only SDK code can assign it.
     */
    @JvmStatic
    var skuChildList : List<SkuChild>? = null
        internal set


    @JvmStatic
    fun pay(activity: Activity, gamePrice: String, gamePriceCurrencyCode: String, gameProductId: String, gameOrderId: String, roleName: String, server: String, productName: String, callbackUrl: String, extend: String) {
        // Forwards every argument unchanged to OverseaActivity.pay.
        OverseaActivity.pay(activity, gamePrice, gamePriceCurrencyCode, gameProductId, gameOrderId, roleName, server, productName, callbackUrl, extend)
    }

    /**
     * roleUpdate fills these, and every pay method sends them with the calltopay event; they are
     * empty strings until the first roleUpdate.
     */
    var serverIdCache: String = ""
    var roleIdCache: String = ""

    /**
     * Steps: a double-click guard, the calltopay event, a ProductIdBean lookup by game product id,
     * a SkuDetails lookup by that bean's google_product_id, and finally a server order whose
     * callback carries the SkuDetails. The event is logged before validation, so it fires even
     * when the product turns out to be unknown.
     */
    @JvmStatic
    fun googlePay(activity: Activity, gamePrice: String, gamePriceCurrencyCode: String, gameProductId: String, gameOrderId: String, roleName: String, server: String, productName: String, callbackUrl: String, extend: String) {
        // A call that DoubleClickUtils counts as a double click returns at once, before any event
        // is logged or order created.
        if (DoubleClickUtils.isDoubleClick()) return
        calltoPayInternal(roleName, server, serverIdCache, roleIdCache, gamePrice, productName, gameProductId)
        val productIdBean: ProductIdBean? = productIdList?.find { it.game_product_id == gameProductId }
        try {
            // The exceptions thrown in this block are caught below and only printed. An unknown
            // product or a missing SkuDetails ends the call without any pay-listener callback from
            // this method.
            if (productIdBean == null) {
                throw Exception("game product (${gameProductId}) id maybe invalid")
            }

            // A null skuDetailsList is searched as an empty list, so it leads to the same
            // exception as an unmatched sku.
            val skuDetails = (skuDetailsList?: emptyList()).find { it.sku == productIdBean.google_product_id }
            if (skuDetails == null) {
                throw Exception("skuDetails没有匹配到... (productIdBean:${productIdBean} skuDetailsList:${skuDetailsList})")
            }

            // weakActivity is set before createPayOrder, which reads it to build PayOrderCallback.
            weakActivity = WeakReference<Activity>(activity)

            createPayOrder(gameOrderId, gameProductId, gamePrice, gamePriceCurrencyCode, roleName, server, productName, callbackUrl, extend, skuDetails)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * With a null argument it returns the cached list itself, which may be null. Otherwise it
     * keeps, in cache order, the cached entries whose game_product_id appears in the argument. The
     * map acts as a set, so duplicate ids in the argument do not repeat results, and a null cache
     * yields an empty list. Example: cache [a, b, c] with argument [c, a, a] gives [a, c].
     */
    fun getProductIdList(gameProductIdList: List<String>? = null) : List<ProductIdBean>? {
        val dataList = productIdList
        if (gameProductIdList == null) {
            return dataList
        }
        val thisProductIdMap = HashMap<String, Int>()
        val thisProductIdList: MutableList<ProductIdBean> = mutableListOf<ProductIdBean>()

        for (productId in gameProductIdList) {
            thisProductIdMap.put(productId, 1)
        }
        dataList?.
                filter { thisProductIdMap.get(it.game_product_id) != null }?.
                forEach { thisProductIdList.add(it) }
        return thisProductIdList
    }

    fun getAllProductIdList() : List<ProductIdBean>? {
        return productIdList
    }


    /**
     * Results go to QueryProductIdsCallBack; unlike queryProductIdsFromServerForThirdPay, this
     * method does not store them itself.
     */
    fun queryProductIdsFromServer() {
        Log.d("LOG_OVERSEA_SDK", "queryProductIdsFromServer")
        HttpManager.queryProductIds( QueryProductIdsCallBack())
    }


    /** 提前从服务端拿到productId
     */
    @JvmStatic
    fun queryProductIdsFromServerForThirdPay() {
        // Both the cached response and the network response overwrite productIdList, so a cached
        // list serves until the fresh one arrives. On error the old value is kept and only a log
        // line is written.
        Log.d("LOG_OVERSEA_SDK", "queryProductIdsFromServer")
        HttpManager.queryProductIds(object : JsonCallBack<ProductIdListBean>() {
            override fun onCacheSuccess(response: Response<ProductIdListBean>) {
                productIdList = response.body().data
            }

            override fun onCallBackSuccess(resultBean: ProductIdListBean) {
                val data = resultBean.data
                productIdList = data
            }

            override fun onCallBackError(errorMsg: String?, code: Int) {
                Log.d("LOG_OVERSEA_SDK", errorMsg + " # " + code)
            }
        })
    }

    /**
     * Runs the body on the IO dispatcher in GlobalScope, so the work is not tied to any activity
     * lifecycle and the caller returns before it finishes.
     */
    fun querySkuDetailsAndQueryPurchaseByIdList(productIdList: List<ProductIdListBean.DataBean>) {
        GlobalScope.launch(Dispatchers.IO) {
            querySkuDetailsAndQueryPurchaseByIdListBody(productIdList)
        }
    }


    /**
     * Results go to SkuDetailsListener.
     */
    internal fun querySkuDetailsAsync(skuList: List<String>, skuType: String = BillingClient.SkuType.INAPP) {
        // Uses in-app products unless a type is given; subscription ids need SkuType.SUBS passed
        // in.
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(skuType)
                .build()

        billingClient.querySkuDetailsAsync(params, SkuDetailsListener)
    }


    private fun createPayOrder(gameOrderId: String, gameProductId: String, gamePrice: String, gamePriceCurrencyCode: String, roleName: String, server: String, productName: String, callbackUrl: String, extend: String, skuDetails: SkuDetails?) {
        // PayOrderCallback captures whatever activity weakActivity holds at this moment, and
        // skuDetails?.sku is sent as the store product id.
        HttpManager.createOrder(gameOrderId, gamePrice, gamePriceCurrencyCode, roleName, server, productName, callbackUrl, extend, skuDetails?.sku,
                 PayOrderCallback(activity = weakActivity?.get(), skuDetails = skuDetails, gameProductId = gameProductId)
        )
    }

    /**
     * Returns without doing anything if skuDetails is null or the activity is gone.
     */
    fun startPay(skuDetails: SkuDetails?, fsNumber: String) {
        skuDetails ?: return
        val activity = weakActivity?.get() ?: return
        val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedProfileId(fsNumber)
                .setObfuscatedAccountId(fsNumber)
                .build()
        billingClient.launchBillingFlow(activity, billingFlowParams)
        val priceAmountMicros = skuDetails.priceAmountMicros
        // Revenue is micros divided by one million: 4990000 micros becomes 4.99.
        payEventValue["af_revenue"] = priceAmountMicros.toFloat() / 1000000f
        Logs.e("mapString: " + payEventValue.toString())
        payEventValue["af_currency"] = skuDetails.priceCurrencyCode
        payEventValue["af_quantity"] = 1
        payEventValue["af_content_id"] = skuDetails.sku
    }

    fun queryPurchases() {
        // Results go to QueryPurchasesListener, which gets the current activity or null.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, QueryPurchasesListener(weakActivity?.get()))
    }

    /**
     * 开始连接Google Play Billing Service
     */
    fun connectToPlayBillingService(): Boolean {
        // Returns true when a connection attempt was started and false when the client was already
        // ready; BillingConnectionListener receives the outcome of the attempt.
        if (!billingClient.isReady) {
            billingClient.startConnection(BillingConnectionListener())
            return true
        }
        return false
    }


    /**
     * 向服务器发送请求，校验是否还存在有效的订单
     * @param purchase
     */
    fun isPurchaseValid(purchase: Purchase) {
        Log.d("LOG_OVERSEA_SDK", "isPurchaseValid called")
        // Only the first sku of the purchase is used, and first() throws NoSuchElementException on
        // an empty list.
        val sku = purchase.skus.first()
        OrderUtils.getProduct(sku)
        val profileId = purchase.accountIdentifiers?.obfuscatedProfileId
        HttpManager.queryOrderStatus( purchase, profileId,
                 IsPurchaseValidCallBack(weakActivity?.get(), purchase, profileId)
        )
    }


    /**
     * 向google play server消耗商品
     * @param purchase
     */
    fun handleConsumablePurchaseAsync(purchase: Purchase) {
        val sku = purchase.skus.first()
        // The locally stored product for the first sku may be null; ConsumeListener receives it as
        // it is, together with the purchase.
        val product = OrderUtils.getProduct(sku)
        val jb = JSONObject()
        jb.put("order_id", product?.orderId)
        jb.put("price", product?.price)
        jb.put("price_currency_code", product?.priceCurrencyCode)

        // Consumption is keyed only by the purchase token.
        val consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
        billingClient.consumeAsync(consumeParams, ConsumeListener(product, purchase))
    }


    /**
     * 请求服务器传递货物
     * @param purchase
     * @param productBean
     */
    fun requestServerDeliverProduct(purchase: Purchase, productBean: ProductBean?) {
        Log.d("LOG_OVERSEA_SDK", "requestServerDeliverProduct called")
        // A missing profile id is sent as an empty string, and the callback gets the current
        // activity or null.
        HttpManager.queryConsumeStatus( purchase, purchase.accountIdentifiers?.obfuscatedProfileId
                ?: "", RequestServerDeliverProductCallBack( weakActivity?.get())
        )
    }

    /**
     * Uses the same guard, event and ProductIdBean lookup as googlePay but needs no SkuDetails.
     * The order is created with the bean's google_product_id and AliPayOrderCallback.
     */
    @JvmStatic
    fun aliPay(activity: Activity, gamePrice: String, gamePriceCurrencyCode: String, gameProductId: String, gameOrderId: String, roleName: String, server: String, productName: String, callbackUrl: String, extend: String) {
        if (DoubleClickUtils.isDoubleClick()) return
        calltoPayInternal(roleName, server, serverIdCache, roleIdCache, gamePrice, productName, gameProductId)
        val productIdBean: ProductIdBean? = productIdList?.find { it.game_product_id == gameProductId }
        try {
            if (productIdBean == null) {
                throw Exception("game product (${gameProductId}) id maybe invalid")
            }

            weakActivity = WeakReference<Activity>(activity)
            createPayOrderAli(gameOrderId, gameProductId, gamePrice, gamePriceCurrencyCode, roleName, server, productName, callbackUrl, extend, productIdBean.google_product_id)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun createPayOrderAli(gameOrderId: String, gameProductId: String, gamePrice: String, gamePriceCurrencyCode: String, roleName: String, server: String, productName: String, callbackUrl: String, extend: String, googleProductId: String) {
        HttpManager.createOrder(gameOrderId, gamePrice, gamePriceCurrencyCode, roleName, server, productName, callbackUrl, extend, googleProductId,
                 AliPayOrderCallback(activity = weakActivity?.get())
        )
    }

    /**
     * Identical to aliPay apart from the order callback, which is WxPayOrderCallback.
     */
    @JvmStatic
    fun wxPay(activity: Activity, gamePrice: String, gamePriceCurrencyCode: String, gameProductId: String, gameOrderId: String, roleName: String, server: String, productName: String, callbackUrl: String, extend: String) {
        if (DoubleClickUtils.isDoubleClick()) return
        calltoPayInternal(roleName, server, serverIdCache, roleIdCache, gamePrice, productName, gameProductId)
        val productIdBean: ProductIdBean? = productIdList?.find { it.game_product_id == gameProductId }
        try {
            if (productIdBean == null) {
                throw Exception("game product (${gameProductId}) id maybe invalid")
            }

            weakActivity = WeakReference<Activity>(activity)
            createPayOrderWx(gameOrderId, gameProductId, gamePrice, gamePriceCurrencyCode, roleName, server, productName, callbackUrl, extend, productIdBean.google_product_id)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun createPayOrderWx(gameOrderId: String, gameProductId: String, gamePrice: String, gamePriceCurrencyCode: String, roleName: String, server: String, productName: String, callbackUrl: String, extend: String, productId: String) {
        HttpManager.createOrder(gameOrderId, gamePrice, gamePriceCurrencyCode, roleName, server, productName, callbackUrl, extend, productId,
                 WxPayOrderCallback(activity = weakActivity?.get())
        )
    }

    /**
     * Identical to aliPay apart from the order callback, which is PayPalPayOrderCallback.
     */
    @JvmStatic
    fun payPalPay(activity: Activity, gamePrice: String, gamePriceCurrencyCode: String, gameProductId: String, gameOrderId: String, roleName: String, server: String, productName: String, callbackUrl: String, extend: String) {
        if (DoubleClickUtils.isDoubleClick()) return
        calltoPayInternal(roleName, server, serverIdCache, roleIdCache, gamePrice, productName, gameProductId)
        val productIdBean: ProductIdBean? = productIdList?.find { it.game_product_id == gameProductId }
        try {
            if (productIdBean == null) {
                throw Exception("game product (${gameProductId}) id maybe invalid")
            }

            weakActivity = WeakReference<Activity>(activity)
            createPayOrderPP(gameOrderId, gameProductId, gamePrice, gamePriceCurrencyCode, roleName, server, productName, callbackUrl, extend, productIdBean.google_product_id)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun createPayOrderPP(gameOrderId: String, gameProductId: String, gamePrice: String, gamePriceCurrencyCode: String, roleName: String, server: String, productName: String, callbackUrl: String, extend: String, productId: String) {
        HttpManager.createOrder(gameOrderId, gamePrice, gamePriceCurrencyCode, roleName, server, productName, callbackUrl, extend, productId,
                 PayPalPayOrderCallback(activity = weakActivity?.get())
        )
    }


    /**
     * Launches on GlobalScope's default dispatcher and returns at once; the body receives number
     * as its first argument and slug as its second.
     */
    fun logIfFirstPay(slug : String, number : String) {
        GlobalScope.launch {
            logIfFirstPayBody(number, slug)
        }
    }

    //---------------------------------------------
    @JvmStatic
    fun playerLevelAchieved(roleName: String, roleLevel: String) {
        // Because if/else binds more loosely than +, each else branch is "" plus the next if. So
        // roleLevel 80 gives levelget_eighty, 100 gives levelget_hundred, and any other level
        // gives levelget. The server event always uses the fixed name levelget, so only AppsFlyer
        // sees the suffix.
        val eventName = "levelget" + if(roleLevel == "80") "_eighty" else "" + if(roleLevel == "100") "_hundred" else ""
        val params: HashMap<String?, Any?> = HashMap<String?, Any?>()

        params["game_id"] = getGameId()
        params["slug"] = getSlug()
        params["time"] = getTime()
        params["role_name"] = roleName
        params["role_level"] = roleLevel


        AppsFlyerLib.getInstance().trackEvent(app, eventName, params)

        // JSONObject(params) turns the map into JSON text for cpEvent; the lambda parameter
        // shadows the map of the same name.
        JSONObject(params).let { params ->
            cpEvent("levelget", params.toString())
        }
    }

    /**
     * Shortcut that reports level 80; level100 below does the same for 100.
     */
    @JvmStatic
    fun level80(roleName : String) {
        playerLevelAchieved(roleName, "80")
    }

    @JvmStatic
    fun level100(roleName : String) {
        playerLevelAchieved(roleName, "100")
    }


    //攻略埋点 1 转升
    @JvmStatic
    fun zhuansheng(roleName: String, turnLevel: String) {
        // As in playerLevelAchieved, turnLevel 1 gives zhuanshengget_first, 2 gives
        // zhuanshengget_second, and anything else gives zhuanshengget; the server event is always
        // named turn_level.
        val eventName = "zhuanshengget" + if(turnLevel == "1") "_first" else "" + if(turnLevel == "2") "_second" else ""
        val params: HashMap<String?, Any?> = HashMap<String?, Any?>()
        params["game_id"] = getGameId()
        params["slug"] = getSlug()
        params["time"] = getTime()
        params["role_name"] = roleName
        params["turn_level"] = turnLevel
        AppsFlyerLib.getInstance().trackEvent(app, eventName, params)

        JSONObject(params).let { params ->
            cpEvent("turn_level", params.toString())
        }
    }


    @JvmStatic
    fun turnLevel1(roleName : String) {
        zhuansheng(roleName, "1")
    }

    @JvmStatic
    fun turnLevel2(roleName : String) {
        zhuansheng(roleName, "2")
    }


    //攻略埋点 2 vip到达
    @JvmStatic
    fun vipto(roleName: String, vipLevel: String) {
        // The nested else branches give vipto_three, vipto_five or vipto_seven for 3, 5 or 7, and
        // vipto otherwise; cpEvent always gets vipto.
        val eventName = "vipto" + if(vipLevel == "3") "_three" else "" + if (vipLevel == "5") "_five" else "" + if (vipLevel == "7") "_seven" else ""
        val params: HashMap<String?, Any?> = HashMap<String?, Any?>()
        params["game_id"] = getGameId()
        params["slug"] = getSlug()
        params["time"] = getTime()
        params["role_name"] = roleName
        params["vip_level"] = vipLevel
        AppsFlyerLib.getInstance().trackEvent(app, eventName, params)

        JSONObject(params).let { params ->
            cpEvent("vipto", params.toString())
        }
    }


    @JvmStatic
    fun vip3(roleName : String) {
        vipto(roleName, "3")
    }

    @JvmStatic
    fun vip5(roleName : String) {
        vipto(roleName, "5")
    }

    @JvmStatic
    fun vip7(roleName : String) {
        vipto(roleName, "7")
    }


    @JvmStatic
    fun onlineTime(roleName: String, minutes: String) {
        // Minutes 60 and 120 give time60 and time120, and any other value gives time. Here the
        // time key holds the minutes string instead of getTime(), and the server gets the same
        // suffixed name as AppsFlyer.
        val eventName = "time" + if(minutes == "60") "60" else "" + if (minutes == "120") "120" else ""
        val params: HashMap<String?, Any?> = HashMap<String?, Any?>()
        params["game_id"] = getGameId()
        params["slug"] = getSlug()
        params["time"] = minutes
        params["role_name"] = roleName
        AppsFlyerLib.getInstance().trackEvent(app, eventName, params)
        JSONObject(params).let { params ->
            cpEvent(eventName, params.toString())
        }
    }


    @JvmStatic
    fun time60(roleName : String) {
        onlineTime(roleName, "60")
    }

    @JvmStatic
    fun time120(roleName : String) {
        onlineTime(roleName, "120")
    }

    @JvmStatic
    fun loginDays(roleName: String, days: String) {
        // Day counts 2, 7 and 15 map to nextday, sevenday and fifteenday; every other value falls
        // back to day. AppsFlyer and the server both receive that name.
        val eventName = when (days) {
            "2" -> "nextday"
            "7" -> "sevenday"
            "15" -> "fifteenday"
            else -> "day"
        }
        val params: HashMap<String?, Any?> = HashMap<String?, Any?>()
        params["game_id"] = getGameId()
        params["slug"] = getSlug()
        params["time"] = getTime()
        params["role_name"] = roleName
        params["days"] = days
        AppsFlyerLib.getInstance().trackEvent(app, eventName, params)
        JSONObject(params).let { params ->
            cpEvent(eventName, params.toString())
        }
    }

    @JvmStatic
    fun twoDayLogin(roleName : String) {
        loginDays(roleName, "2")
    }

    @JvmStatic
    fun sevenDayLogin(roleName : String) {
        loginDays(roleName, "7")
    }

    @JvmStatic
    fun fifteenDayLogin(roleName : String) {
        loginDays(roleName, "15")
    }

    @JvmStatic
    fun baozangfind(roleName: String, count: String) {
        // The event name is fixed, and count is passed through as given.
        val eventName = "baozangfind"
        val params: HashMap<String?, Any?> = HashMap<String?, Any?>()
        params["game_id"] = getGameId()
        params["slug"] = getSlug()
        params["time"] = getTime()
        params["role_name"] = roleName
        params["count"] = count
        AppsFlyerLib.getInstance().trackEvent(app, eventName, params)
        JSONObject(params).let { params ->
            cpEvent(eventName, params.toString())
        }
    }

    /*埋点参数：
    game_id:gameId
    slug:slug
    time:当前时间
    server_id        server_name
    role_name        role_id
    fs_value  充值金额

    props_name   产品名称
    product_id  自定义产品编号*/
    @JvmStatic
    fun calltoPayInternal(roleName: String, serverName: String, serverId: String, roleId: String, price: String, productName: String, productId: String) {
        // The only event here also sent to Firebase Analytics, as a Bundle with the same ten keys.
        // serverId and roleId come from the caches that roleUpdate fills, and firebaseAnalytics is
        // lateinit, so this throws if onCreate has not run.
        val eventName = "calltopay"
        val params: HashMap<String?, Any?> = HashMap<String?, Any?>()
        params["game_id"] = getGameId()
        params["slug"] = getSlug()
        params["time"] = getTime()
        params["role_name"] = roleName
        params["role_id"] = roleId
        params["server_id"] = serverId
        params["server_name"] = serverName
        params["fs_value"] = price
        params["props_name"] = productName
        params["product_id"] = productId
        AppsFlyerLib.getInstance().trackEvent(app, eventName, params)
        JSONObject(params).let { params ->
            cpEvent(eventName, params.toString())
        }

        firebaseAnalytics.logEvent(eventName, Bundle().apply {
            putString("game_id", getGameId())
            putString("slug", getSlug())
            putString("time", getTime())
            putString("role_name", roleName)
            putString("role_id", roleId)
            putString("server_id", serverId)
            putString("server_name", serverName)
            putString("fs_value", price)
            putString("props_name", productName)
            putString("product_id", productId)
        })
    }


    //攻略埋点 3 点击内购
    @JvmStatic
    fun calltoPay(roleName: String, serverName: String, serverId: String, roleId: String, price: String, productName: String, productId: String) {
    }

    @JvmStatic
    fun inAppPay(roleName: String, serverName: String, serverId: String, roleId: String, price: String, productName: String, productId: String) {
        // Carries the same parameters as calltoPayInternal but under inapppay, and only AppsFlyer
        // and the server receive it.
        val eventName = "inapppay"
        val params: HashMap<String?, Any?> = HashMap<String?, Any?>()
        params["game_id"] = getGameId()
        params["slug"] = getSlug()
        params["time"] = getTime()
        params["role_name"] = roleName
        params["role_id"] = roleId
        params["server_id"] = serverId
        params["server_name"] = serverName
        params["fs_value"] = price
        params["props_name"] = productName
        params["product_id"] = productId
        AppsFlyerLib.getInstance().trackEvent(app, eventName, params)
        JSONObject(params).let { params ->
            cpEvent(eventName, params.toString())
        }
    }


    @JvmStatic
    fun addGroup(roleName: String, groupName: String) {
        val eventName = "addgroup"
        val params: HashMap<String?, Any?> = HashMap<String?, Any?>()
        params["game_id"] = getGameId()
        params["slug"] = getSlug()
        params["time"] = getTime()
        params["role_name"] = roleName
        params["group_name"] = groupName
        AppsFlyerLib.getInstance().trackEvent(app, eventName, params)
        JSONObject(params).let { params ->
            cpEvent(eventName, params.toString())
        }
    }

    /*埋点参数：
game_id:gameId
slug:slug
time:当前时间
role_name：role_name
role_level：role_level
vip_level：vip_level
group_name：group_name
total_charge：total_charge
role_name        role_id
server_id        server_name
role_vocation: role_vocation 职业，人物类型:道士、法师、战士*/

    @JvmStatic
    fun roleUpdate(roleName: String, roleId: String, roleVocation : String, serverName: String, serverId: String, roleLevel: String,
                   vipLevel: String, groupName: String, totalRecharge: String) {
        // Besides sending role_update, this caches serverId and roleId for later calltopay events.
        // It then passes roleLevel to uploadGamePlayerLevelUp, which reports only levels that end
        // in 0 or equal 1.
        val eventName = "role_update"
        val params: HashMap<String?, Any?> = HashMap<String?, Any?>()
        params["game_id"] = getGameId()
        params["slug"] = getSlug()
        params["time"] = getTime()
        params["role_name"] = roleName
        params["role_level"] = roleLevel
        params["vip_level"] = vipLevel
        params["group_name"] = groupName
        params["total_charge"] = totalRecharge
        params["role_name"] = roleName
        params["role_id"] = roleId
        params["server_id"] = serverId
        params["server_name"] = serverName
        params["role_vocation"] = roleVocation

        AppsFlyerLib.getInstance().trackEvent(app, eventName, params)
        JSONObject(params).let { params ->
            cpEvent(eventName, params.toString())
        }

        // The pay methods read these caches, so roleUpdate has to run before a purchase for the
        // ids to be filled.
        serverIdCache = serverId
        roleIdCache = roleId


        uploadGamePlayerLevelUp(roleName, serverName, roleLevel)

    }


    /**
     * 上报埋点事件到服务器
     **/
    internal fun cpEvent(eventName: String, eventParams: String) {
        // Posts event_name and event_params as form fields to baseUrl plus cpEvent/event, with the
        // stored userAuth as Authorization, and hands the result to DEFAULT_JSON_CALLBACK. The
        // request tag equals the URL, so every event post shares one tag.
        OkGo.post<String>(HttpManager.baseUrl + "cpEvent/event")
                .tag(HttpManager.baseUrl + "cpEvent/event")
                .headers("Authorization", preferences.userAuth)
                .params("event_name", eventName)
                .params("event_params", eventParams)
                .execute(HttpManager.DEFAULT_JSON_CALLBACK)

    }


}
