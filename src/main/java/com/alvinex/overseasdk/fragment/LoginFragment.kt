/*
 * Runs the SDK's account login page, which offers three ways in: a saved or typed account and
 * password, a Facebook access token, or one-tap registration of a random account issued by the
 * server. onCreate registers the Facebook callback and loads the saved users. onCreateView binds
 * the views by resource name and prefills the last user, and onActivityCreated attaches the click
 * handlers. Each path makes an HttpManager request whose JsonCallBack shows LoadingDialog, stores
 * the session in OverseaSdk preferences, sends analytics, notifies the user listener and closes or
 * redirects the page through mActivity. One-tap chains three requests: random credentials,
 * registration, then the normal password login.
 */
package com.alvinex.overseasdk.fragment

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AlertDialog

import com.appsflyer.AppsFlyerLib
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.lzy.okgo.OkGo
import com.lzy.okgo.request.base.Request
import com.alvinex.overseasdk.OverseaSdk
import com.alvinex.overseasdk.activity.WebViewActivity
import com.alvinex.overseasdk.constants.USER_PRIVACY_PROTOCOL
import com.alvinex.overseasdk.constants.USER_PROTOCOL_TEXT_COLOR
import com.alvinex.overseasdk.constants.USER_SERVICE_PROTOCOL
import com.alvinex.overseasdk.fragment.dialog.LoadingDialog
import com.alvinex.overseasdk.http.bean.LoginResult
import com.alvinex.overseasdk.http.bean.RegiestBackBean
import com.alvinex.overseasdk.http.bean.YKRegiestResult
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.http.engine.HttpManager
import com.alvinex.overseasdk.utils.FirebaseEvent
import com.alvinex.overseasdk.utils.Logs
import com.alvinex.overseasdk.utils.PrefCache
import com.alvinex.overseasdk.utils.ResourceUtils
import com.alvinex.overseasdk.utils.ScreenShot
import com.alvinex.overseasdk.utils.UserUtils
import com.alvinex.overseasdk.utils.readIniValue
import com.alvinex.overseasdk.utils.showToast
import com.alvinex.overseasdk.view.NoLineClickSpan

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginFragment : BaseFragment() {
    private var isAlreadyGetAccount = false
    private lateinit var etAccount: EditText
    private lateinit var etPwd: EditText
    private lateinit var ivAccountArrow: ImageView
    private lateinit var lvAccountSaved: ListView
    private lateinit var tvModifyPwd: TextView
    private lateinit var tvForgetPwd: TextView
    private lateinit var btnLogin: TextView
    private lateinit var btnRegisterAccount: Button
    private lateinit var btnFeedback: Button
    private lateinit var btnFacebookLogin: Button
    private lateinit var cbUserProtocol: CheckBox
    private lateinit var btnOneKeyRegister: Button
    private lateinit var btnJiuzhouPass: Button
    private lateinit var tvUserProtocol: TextView
    /**
     * Created in onCreate and fed by onActivityResult; without that forwarding the
     * FacebookCallback registered below never fires.
     */
    private lateinit var callbackManager: CallbackManager
    private lateinit var contentView: View
    /**
     * Snapshot of saved users read by both the list adapter and the item click by position, so it
     * must be reassigned only together with refreshUserListView, as onHiddenChanged does.
     */
    private lateinit var userList: List<UserUtils.User>
    /**
     * Child 1 is shown when a saved user is prefilled or the pass button is tapped, together with
     * the back arrow; child 0 is shown with the arrow hidden.
     */
    private lateinit var vsOneKeyAndLogin: ViewSwitcher
    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var ivLogo: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化facebook 登陆
        callbackManager = CallbackManager.Factory.create()
        // The callback sits on the LoginManager singleton; results reach it only through
        // callbackManager.onActivityResult in this fragment.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<com.facebook.login.LoginResult> {
            override fun onSuccess(loginResult: com.facebook.login.LoginResult?) {
                loginResult?.let {
                    Log.e(this@LoginFragment::class.java.simpleName, it.accessToken.toString())
                    // The Facebook token is not used directly as a session; it is exchanged with
                    // the server through facebookServerLogin.
                    facebookServerLogin(loginResult.accessToken)
                }
            }

            override fun onCancel() {
                mActivity?.showToast("facebook login cancel")
                // Cancelling the Facebook dialog closes the whole login page, not just the
                // Facebook flow.
                mActivity?.close(this@LoginFragment)
            }

            override fun onError(exception: FacebookException?) {
                Log.e(this@LoginFragment::class.java.simpleName, exception.toString())
                // On error a new login is started from the activity asking for public_profile,
                // while the button below asks for email.
                LoginManager.getInstance().logInWithReadPermissions(mActivity, listOf("public_profile"))
            }
        })
        // Loaded once per fragment instance; later saves are picked up only when onHiddenChanged
        // reloads the list.
        userList = UserUtils.getAllUser()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout and every view ID are looked up by name at runtime through ResourceUtils, so
        // the compiler does not catch a renamed resource.
        contentView = inflater.inflate(ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_account_dialog"), container, false)
        tvTitle = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_title_tv"))
        ivLogo = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_logo"))
        etAccount = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_account_input"))
        ivAccountArrow = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_account_arrow"))
        lvAccountSaved = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_account_lv"))
        etPwd = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_pwd_input"))
        tvModifyPwd = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_modify_pwd"))
        tvForgetPwd = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_forget_pwd"))
        btnLogin = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_login_btn"))
        btnRegisterAccount = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_register_account_btn"))
        btnFeedback = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_feedback_btn"))
        btnFacebookLogin = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_facebook_login_btn"))
        btnJiuzhouPass = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_jiuzhou_pass_btn"))
        btnOneKeyRegister = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_one_key_register_btn"))
        vsOneKeyAndLogin = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_view_switcher"))
        ivBack = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_back_iv"))
        cbUserProtocol = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_user_protocol_cb"))
        tvUserProtocol = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_dialog_user_protocol_tv"))

        // Must run after the view switcher, logo and title are bound, because the prefill also
        // switches them.
        displayAccountFromSp()

        // Sets up the arrow and adapter from the userList loaded in onCreate.
        refreshUserListView()

        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        tvModifyPwd.setOnClickListener { mActivity?.toModifyPwdFragment() }

        tvForgetPwd.setOnClickListener {
            // Resets the static fields on LoginRetrivePwdFragment so the retrieve page opens
            // without an email carried over from an earlier visit.
            LoginRetrivePwdFragment.preFillLastEmial = false
            LoginRetrivePwdFragment.pendingEmail = ""
            mActivity?.toLoginRetrievePwdFragment()
        }

        btnRegisterAccount.setOnClickListener { mActivity?.toRegisterFragment() }

        btnLogin.setOnClickListener {
            // isBlank also rejects whitespace-only input such as "  ", not just empty text.
            if (etAccount.text.isBlank()) {
                mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_account_cannot_blank")))
                return@setOnClickListener
            }

            if (etPwd.text.isBlank()) {
                mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_pwd_cannot_blank")))
                return@setOnClickListener
            }
            // The flag is stored under the account name itself with a default of false.
            // jzAccountServerLogin sets it to true after a one-tap registration, so logging in
            // again to such an account passes isGuestLogin as true.
            var auto = PrefCache.getData(etAccount.text.toString(), false) as Boolean
            jzAccountServerLogin(etAccount.text.toString(), etPwd.text.toString(), auto)
        }

        btnFeedback.setOnClickListener {
            try {
                // The URL comes from key URL in feedback.ini; any exception while reading or
                // opening is only shown as a toast.
                WebViewActivity.openUrl(mActivity, readIniValue(mActivity, "feedback.ini", "URL"))
            } catch (e: Exception) {
                mActivity?.showToast(e.message)
            }
        }


        btnFacebookLogin.setOnClickListener {

            // A current unexpired token skips the Facebook dialog and goes straight to the server
            // exchange.
            val accessToken = AccessToken.getCurrentAccessToken()

            if (accessToken == null || accessToken.isExpired) {
                // Passing the fragment routes the result to this fragment's onActivityResult,
                // which forwards it to callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))
            } else {
                facebookServerLogin(accessToken)
            }
        }

        //用户协议
        val userText = tvUserProtocol.text
        // The spans use end-exclusive character offsets into the layout's label text. 7..15 covers
        // characters 7 to 14 and 16..24 covers 16 to 23, so the label must keep those positions or
        // the links land on the wrong characters.
        val userProtocol = SpannableStringBuilder(userText)
        userProtocol.setSpan(object : NoLineClickSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", USER_SERVICE_PROTOCOL)
                bundle.putString("source", this@LoginFragment::class.java.simpleName)
                mActivity?.toUserProtocolFragment(bundle)
                // Clearing the highlight removes the tap background that LinkMovementMethod leaves
                // on the clicked span.
                tvUserProtocol.highlightColor = Color.TRANSPARENT
            }
        }, 7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The colour span covers exactly the same range as the click span above, so the visible
        // link matches the tappable area.
        userProtocol.setSpan(ForegroundColorSpan(USER_PROTOCOL_TEXT_COLOR), 7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //隐私协议
        userProtocol.setSpan(object : NoLineClickSpan() {
            override fun onClick(widget: View) {

                val bundle = Bundle()
                bundle.putString("url", USER_PRIVACY_PROTOCOL)
                bundle.putString("source", this@LoginFragment::class.java.simpleName)
                mActivity?.toUserProtocolFragment(bundle)
                tvUserProtocol.highlightColor = Color.TRANSPARENT
            }
        }, 16, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        userProtocol.setSpan(ForegroundColorSpan(USER_PROTOCOL_TEXT_COLOR), 16, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod the ClickableSpans receive no taps.
        tvUserProtocol.movementMethod = LinkMovementMethod.getInstance()
        tvUserProtocol.text = userProtocol
        btnJiuzhouPass.setOnClickListener {
            vsOneKeyAndLogin.displayedChild = 1
            ivBack.visibility = View.VISIBLE
        }

        ivBack.setOnClickListener {
            vsOneKeyAndLogin.displayedChild = 0
            ivBack.visibility = View.GONE
        }
        btnOneKeyRegister.setOnClickListener {
            // Only one-tap registration requires the protocol checkbox; the password and Facebook
            // logins do not check it.
            if (!cbUserProtocol.isChecked) {
                mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_protocol_must_be_agree")))
                return@setOnClickListener
            }
            oneKeyRegister()
        }



    }

    private fun refreshUserListView() {
        // The arrow is hidden for zero or one saved users, since a single user is already
        // prefilled by displayAccountFromSp.
        if (userList.isEmpty() || userList.size == 1) {
            ivAccountArrow.visibility = View.GONE
        } else {
            ivAccountArrow.visibility = View.VISIBLE
        }
        // Toggles the dropdown; a rotation of 180 marks it open and 0 marks it closed.
        ivAccountArrow.setOnClickListener {
            if (lvAccountSaved.visibility == View.GONE) {
                lvAccountSaved.visibility = View.VISIBLE
                ivAccountArrow.rotation = 180f
            } else {
                lvAccountSaved.visibility = View.GONE
                ivAccountArrow.rotation = 0f
            }
        }
        // The adapter lists the account strings in userList order, so a clicked position indexes
        // userList directly, e.g. position 2 gives userList[2].
        lvAccountSaved.adapter = ArrayAdapter<String>(ivAccountArrow.context, ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_account_list_item"), userList.map { it.account })
        // Choosing an entry fills both the account and password fields, then hides the list.
        lvAccountSaved.setOnItemClickListener { _, _, position, _ ->
            val data = userList[position]
            etAccount.setText(data.account)
            etPwd.setText(data.pwd)
            lvAccountSaved.visibility = View.GONE
        }
    }

    /**
     * @param isGuestLogin 是否是用户专属账号一键登录
     */
    private fun jzAccountServerLogin(accountName: String, password: String, isGuestLogin: Boolean = false) {
        // Runs before the request on every password login, including the one chained after one-tap
        // registration.
        OverseaSdk.sdkFloatWindiwPayStatusManager.syncStatus()
        HttpManager.userLogin(accountName, password, object : JsonCallBack<LoginResult>() {
            override fun onStart(request: Request<LoginResult, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                // The dialog lives in the child fragment manager; cancelling it cancels the OkGo
                // request by the tag of this request.
                LoadingDialog.show(childFragmentManager, getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_loging_in")))
                        .setOnCancelListener(DialogInterface.OnCancelListener { OkGo.getInstance().cancelTag(request?.tag) })
            }

            override fun onCallBackSuccess(data: LoginResult?) {
                data?.let {
                    // The contact way is kept on a static field of ShowPublicAccountFragment for
                    // that page to read later.
                    ShowPublicAccountFragment.contactWay = data.data?.contact_way
                    OverseaSdk.isLogin = true
                    // Saves the account name returned by the server with the password that was
                    // sent, so the saved list uses the server's form of the name.
                    UserUtils.saveUser(UserUtils.User(data.data.account, password))
                    OverseaSdk.preferences.userEmail = data.data.email
                    OverseaSdk.preferences.userName = data.data?.account ?: ""
                    // The token in the result is replaced by the stored userAuth before the result
                    // is handed to the listener.
                    data.data.token = OverseaSdk.preferences.userAuth
                    OverseaSdk.preferences.slug = data.data?.slug ?: ""


                    if (isGuestLogin) {
                        // Sets the per-account flag that the login button reads back as
                        // isGuestLogin.
                        PrefCache.putData(accountName, true)
                    }

                    // The game listener is notified before the page is routed or closed.
                    OverseaSdk.getUserListener()?.loginSuccess(data.data)

                    //请求第三方支付参数
                    OverseaSdk.queryProductIdsFromServerForThirdPay()

                    AppsFlyerLib.getInstance().trackEvent(mActivity?.applicationContext, "af_login", null)
                    OverseaSdk.firebaseAnalytics.logEvent("login", Bundle().apply {
                        putString("name", data.data?.nick_name ?: "")
                        putString("slug", data.data?.slug ?: "")
                        putString("email", data.data?.email ?: "")
                    })

                    // 如果没有绑定邮箱，去设置邮箱
                    if (data.data.email.isNullOrBlank()) {
                        val bundle = Bundle()
                        bundle.putString("key_account", data.data.slug)
                        mActivity?.toAccountManageFragment(bundle)
                    } else {
                        mActivity?.close(this@LoginFragment)
                    }
                    //第一次打开应用的标志位
                    OverseaSdk.preferences.firstOpen = false
                    data.data?.let {
                        it.slug?.let { slug ->
                            it.diff_register_day?.let {
                                // diff_register_day is compared as a string; only "2", "3" and "7"
                                // send an event, and any other value sends nothing.
                                when (it) {
                                    "2" -> {
                                        FirebaseEvent.twoDaysLogin(slug)
                                    }
                                    "3" -> {
                                        FirebaseEvent.threeDaysLogin(slug)
                                    }
                                    "7" -> {
                                        FirebaseEvent.sevenDaysLogin(slug)
                                    }
                                }
                            }
                            // 30min 超过30分钟登陆事件
                            GlobalScope.launch {
                                delay(1000 * 60 * 30)
                                // Fires only if the same slug is still stored in preferences when
                                // the delay ends.
                                if (OverseaSdk.preferences.slug == slug) {
                                    //有用户登陆的情况下
                                    val key = OverseaSdk.preferences.slug + "first_30min_online"
                                    val get30min = PrefCache.getData(key, true) as Boolean
                                    if (get30min) {
                                        //如果没有执行过超过登陆事件,则执行
                                        FirebaseEvent.firstTime30minOnline(slug)
                                        PrefCache.putData(key, false)
                                    }
                                }

                            }


                        }

                    }

                }
            }

            override fun onCallBackError(errorMsg: String?, code: Int) {
                // A failed password login shows the server message and also reports it to the
                // listener.
                mActivity?.showToast(errorMsg)
                OverseaSdk.getUserListener()?.loginFail(errorMsg)
            }

            override fun onFinish() {
                super.onFinish()
                // onFinish runs after both success and error, so the loading dialog always closes
                // here.
                LoadingDialog.dismiss()
            }
        })
    }

    private fun facebookServerLogin(accessToken: AccessToken) {
        // Only the token string is sent; the server decides whether the user is new.
        HttpManager.facebookLogin(accessToken.token, object : JsonCallBack<LoginResult>() {
            override fun onStart(request: Request<LoginResult, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                LoadingDialog.show(childFragmentManager, getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_loging_in")))
                        .setOnCancelListener(DialogInterface.OnCancelListener { OkGo.getInstance().cancelTag(request?.tag) })
            }

            override fun onCallBackSuccess(data: LoginResult) {
                OverseaSdk.isLogin = true
                data.data.token = OverseaSdk.preferences.userAuth

                // is_new chooses between a registration event naming the facebook method and a
                // plain login event.
                if (data.data.is_new) {
                    AppsFlyerLib.getInstance().trackEvent(mActivity, "af_complete_registration", object : HashMap<String, Any>() {
                        init {
                            put("af_registration_method", "facebook")
                            put("slug", data.data.slug)
                        }
                    })
                } else {
                    AppsFlyerLib.getInstance()
                            .trackEvent(mActivity?.applicationContext, "af_login", null)
                }
                // A null email or account is stored as an empty string.
                OverseaSdk.preferences.userEmail = data.data?.email ?: ""
                OverseaSdk.preferences.userName = data.data?.account ?: ""
                OverseaSdk.getUserListener()?.loginSuccess(data.data)
                // This path closes the page directly, with no email check, no first-open flag and
                // no Firebase login event.
                mActivity?.close(this@LoginFragment)
            }

            override fun onCallBackError(errorMsg: String?, code: Int) {
                // Unlike the password path, an error here shows no toast and only reaches the
                // listener.
                OverseaSdk.getUserListener()?.loginFail(errorMsg)
            }

            override fun onFinish() {
                super.onFinish()
                LoadingDialog.dismiss()
            }
        })
    }

    private fun displayAccountFromSp() {
        // Prefills the last saved user and switches to the form, hiding the logo and showing the
        // title.
        if (UserUtils.getUser() != null) {
            UserUtils.getUser().run {
                etAccount.setText(this.account)
                etPwd.setText(this.pwd)
                vsOneKeyAndLogin.displayedChild = 1
                ivLogo.visibility = View.GONE
                tvTitle.visibility = View.VISIBLE
            }
        }
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Runs again whenever the page is shown after being hidden, so the fields reflect the
            // latest saved user.
            displayAccountFromSp()
            // Accounts saved since the page was made (a register or a login) join the list
            userList = UserUtils.getAllUser()
            refreshUserListView()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Required for the Facebook SDK to deliver the login result to the registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    private fun oneKeyRegister() {
        // One-tap registration is just the first step of the request chain.
        obtainRandomAccountPwdFromRemote()
    }

    private fun obtainRandomAccountPwdFromRemote() {
        // Step one asks the server for a random account and password; registerRandomAccount is
        // step two.
        HttpManager.ykRegiest(object : JsonCallBack<YKRegiestResult>() {
            override fun onStart(request: Request<YKRegiestResult, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                LoadingDialog.show(childFragmentManager, getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_loading_text")))
                        .setOnCancelListener(DialogInterface.OnCancelListener { OkGo.getInstance().cancelTag(request?.tag) })
            }

            override fun onCallBackSuccess(data: YKRegiestResult?) {
                // Without an account in the answer nothing follows, so the dialog goes here
                data?.data?.run {
                    // The loading dialog from step one stays open; registerRandomAccount dismisses
                    // it on error, and on success the chained login's onFinish closes it.
                    registerRandomAccount(this.account, this.password)
                } ?: LoadingDialog.dismiss()
            }

            override fun onCallBackError(errorMsg: String?, code: Int) {
                mActivity?.showToast(errorMsg)
                LoadingDialog.dismiss()
            }
        })
    }

    private fun registerRandomAccount(accountName: String, password: String) {
        // The password is passed twice, as the password and as its confirmation.
        HttpManager.userRegiest(accountName, password, password, object : JsonCallBack<RegiestBackBean>() {

            override fun onCallBackSuccess(data: RegiestBackBean) {
                // The account is saved before logging in, so it appears in the saved list next
                // time it is loaded.
                UserUtils.saveUser(UserUtils.User(accountName, password))
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_complete_registration", object : HashMap<String, Any>() {
                    init {
                        put("af_registration_method", "jiuzhou")
                        put("slug", data.data.slug)
                    }
                })
                OverseaSdk.firebaseAnalytics.logEvent("sign_up", Bundle().apply {
                    putString("name", data.data?.nick_name ?: "")
                    putString("slug", data.data?.slug ?: "")
                    putString("account", data.data?.account ?: "")
                })
                // Logs in with isGuestLogin true, which sets the per-account flag in
                // jzAccountServerLogin.
                jzAccountServerLogin(accountName, password, true)
                isAlreadyGetAccount = true
                mActivity?.let {
                    var dialogAccount: AlertDialog? = null
                    // The alert shows the new credentials so that they can be captured as a
                    // screenshot.
                    val builder = AlertDialog.Builder(it)
                            .setTitle("提示")
                            .setMessage("您的账号密码为：\n账号： $accountName \n密码：$password \n将截图为您保存至相册")
                            .setPositiveButton(it.getString(android.R.string.yes), DialogInterface.OnClickListener { _, _ ->
                                dialogAccount?.dismiss()
                            })
                            .setNegativeButton("", DialogInterface.OnClickListener { _, _ -> })
                    dialogAccount?.dismiss()
                    dialogAccount = builder.show()
                    // The capture is posted 200 ms later so the dialog is drawn first; a failure
                    // is only logged.
                    Handler().postDelayed({
                        // 延迟截取对话框并保存到相册
                        val dialog = dialogAccount
                        if (dialog != null) {
                            try {
                                val bitmap = ScreenShot.captureScreen(dialog)
                                ScreenShot.saveImageToGallery(it, bitmap)
                            } catch (e: Exception) {
                                Logs.e("截屏失败：" + e.message + " ")
                            }
                        }
                    }, 200)
                }

                // The toast appears at once, before the delayed capture has run or possibly
                // failed.
                context?.showToast("注册成功，截图已保存到相册")
            }

            override fun onCallBackError(errorMsg: String?, code: Int) {
                // Registration failure shows the server message and closes the dialog left open by
                // step one.
                mActivity?.showToast(errorMsg)
                LoadingDialog.dismiss()
            }
        })
    }
}
