/*
 * Hosts the SDK's account, email-binding, user-center, public-account and payment pages as
 * fragments inside one activity. Static launchers in the companion put a mode number into the
 * intent, plus the order fields for payment. onCreate builds one instance of each page keyed by
 * class name, reuses pages the fragment manager restored, and picks the first page from the mode.
 * Pages then move between each other through the public to…Fragment methods, which all go through
 * switchFragment, so one page is shown and the others stay added but hidden. The static activity
 * reference lets gone() finish the open screen from outside.
 */
package com.alvinex.overseasdk

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.lzy.okgo.OkGo
import com.lzy.okgo.request.base.Request
import com.alvinex.overseasdk.fragment.AccountBindFragment
import com.alvinex.overseasdk.fragment.AccountManageFragment
import com.alvinex.overseasdk.fragment.BaseFragment
import com.alvinex.overseasdk.fragment.BindSuccessFragment
import com.alvinex.overseasdk.fragment.EmailBindFragment
import com.alvinex.overseasdk.fragment.LoginFragment
import com.alvinex.overseasdk.fragment.LoginRetrivePwdFragment
import com.alvinex.overseasdk.fragment.ModifyPwdFragment
import com.alvinex.overseasdk.fragment.PayFragment
import com.alvinex.overseasdk.fragment.RegisterFragment
import com.alvinex.overseasdk.fragment.ResetPwdFragment
import com.alvinex.overseasdk.fragment.RetrievePwdFragment
import com.alvinex.overseasdk.fragment.ShowPublicAccountFragment
import com.alvinex.overseasdk.fragment.UserCenterFragment
import com.alvinex.overseasdk.fragment.UserProtocolFragment
import com.alvinex.overseasdk.fragment.dialog.LoadingDialog
import com.alvinex.overseasdk.http.bean.LoginResult
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.http.engine.HttpManager
import com.alvinex.overseasdk.utils.CommonUtils
import com.alvinex.overseasdk.utils.ResourceUtils
import com.alvinex.overseasdk.utils.showToast
import java.lang.ref.WeakReference

class OverseaActivity : AppCompatActivity() {

    /**
     * 取消加载框时取消对应的请求
     */
    private class LoadingCancelListener(private val request: Request<LoginResult, out Request<*, *>>?) :
        DialogInterface.OnCancelListener {

        /**
         * Cancels every OkGo request that carries this request's tag, not only this one; a null
         * request, or one with no tag, leaves everything running.
         */
        override fun onCancel(dialog: DialogInterface?) {
            request?.tag?.let { OkGo.getInstance().cancelTag(it) }
        }
    }

    /**
     * Used by refreshUserInfoForEmail, which calls it only when the fetched account has a
     * non-empty email, and never after an error.
     */
    interface RefreshListener {
        fun onRefreshFinished()
    }

    companion object {

        /**
         * The int stored under this key picks the first page in onCreate. VALUE_USER_CENTER and
         * VALUE_PAY have no case of their own there; they reach the else branch, where the
         * "action" extra decides.
         */
        private const val KEY_INTENT_ARGS = "intent_arg"
        private const val VALUE_ACCOUNT = 1
        private const val VALUE_BIND = 2
        private const val VALUE_USER_CENTER = 3
        private const val VALUE_PAY = 4
        private const val VALUE_PUBLIC_ACCOUNT = 5

        /**
         * 当前打开的 OverseaActivity，供 gone() 关闭使用
         */
        var activity: WeakReference<OverseaActivity?> = WeakReference(null)

        /**
         * VALUE_ACCOUNT makes onCreate open the login page directly.
         */
        fun login(context: Context) {
            val intent = Intent(context, OverseaActivity::class.java)
            intent.putExtra(KEY_INTENT_ARGS, VALUE_ACCOUNT)
            context.startActivity(intent)
            Log.e("testtest", "OverseaActivity opened")
        }

        /**
         * VALUE_BIND shows no page at once: onCreate first fetches user info, and the result
         * decides whether the screen closes or shows email binding.
         */
        fun bindEmail(context: Context) {
            val intent = Intent(context, OverseaActivity::class.java)
            intent.putExtra(KEY_INTENT_ARGS, VALUE_BIND)
            context.startActivity(intent)
        }

        /**
         * 展示公众号
         */
        @JvmStatic
        fun showPublicAccount(context: Context) {
            val intent = Intent(context, OverseaActivity::class.java)
            intent.putExtra(KEY_INTENT_ARGS, VALUE_PUBLIC_ACCOUNT)
            context.startActivity(intent)
        }

        /**
         * 打开用户中心
         */
        @JvmStatic
        fun launchUserCenter(context: Context) {
            val intent = Intent(context, OverseaActivity::class.java)
            // This "action" value, not VALUE_USER_CENTER, is what onCreate matches to open the
            // user center.
            intent.putExtra("action", "toUserCenter")
            intent.putExtra(KEY_INTENT_ARGS, VALUE_USER_CENTER)
            context.startActivity(intent)
        }

        @JvmStatic
        fun gone() {
            // Finishes the instance that last ran onCreate, if the reference still holds it; with
            // none created yet, or one already collected, nothing happens.
            activity.get()?.finish()
        }


        /**
         * 打开支付页
         *
         * @param context Context
         * @param gamePrice 游戏中的道具价格
         * @param gamePriceCurrencyCode 价格的货币代码
         * @param gameProductId 游戏中的道具的ProductId
         * @param gameOrderId 游戏订单号
         * @param roleName 角色名
         * @param server String
         * @param productName 产品名称
         * @param callbackUrl String
         * @param extend String
         */
        @JvmStatic
        fun pay(
            context: Context,
            gamePrice: String,
            gamePriceCurrencyCode: String,
            gameProductId: String,
            gameOrderId: String,
            roleName: String,
            server: String,
            productName: String,
            callbackUrl: String,
            extend: String
        ) {
            // Each argument goes under its own extra key, and toPayFragment reads them back by the
            // same names, so a key renamed here must be renamed there too. "PAY" under "action" is
            // what selects the payment page.
            val intent = Intent(context, OverseaActivity::class.java)
            intent.putExtra("action", "PAY")
            intent.putExtra(KEY_INTENT_ARGS, VALUE_PAY)
            intent.putExtra("gamePrice", gamePrice)
            intent.putExtra("gamePriceCurrencyCode", gamePriceCurrencyCode)
            intent.putExtra("gameProductId", gameProductId)
            intent.putExtra("gameOrderId", gameOrderId)
            intent.putExtra("role_name", roleName)
            intent.putExtra("server", server)
            intent.putExtra("PRODUCT_NAME", productName)
            intent.putExtra("CALLBACK_URL", callbackUrl)
            intent.putExtra("EXTEND", extend)
            context.startActivity(intent)
        }
    }

    /**
     * Keys are class names, the same strings switchFragment uses as fragment tags. That lets
     * onCreate put restored fragments back under their keys. Every lookup elsewhere uses !!, so a
     * page missing from this map fails at once.
     */
    private val fragmentMap = LinkedHashMap<String, Fragment>()
    /**
     * The page last passed to switchFragment; the next switch hides it.
     */
    private var currentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before any page opens so gone() can reach this screen; a newer instance overwrites
        // it.
        activity = WeakReference(this)

        setContentView(ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_activity_oversea"))

        // Each page is created once here and then reused, so its state survives while hidden.
        // PayFragment is the exception: toPayFragment adds it per call.
        fragmentMap[LoginFragment::class.java.name] = LoginFragment()
        fragmentMap[ShowPublicAccountFragment::class.java.name] = ShowPublicAccountFragment()
        fragmentMap[RegisterFragment::class.java.name] = RegisterFragment()
        fragmentMap[ModifyPwdFragment::class.java.name] = ModifyPwdFragment()
        fragmentMap[RetrievePwdFragment::class.java.name] = RetrievePwdFragment()
        fragmentMap[LoginRetrivePwdFragment::class.java.name] = LoginRetrivePwdFragment()
        fragmentMap[ResetPwdFragment::class.java.name] = ResetPwdFragment()
        fragmentMap[EmailBindFragment::class.java.name] = EmailBindFragment()
        fragmentMap[AccountBindFragment::class.java.name] = AccountBindFragment()
        fragmentMap[UserProtocolFragment::class.java.name] = UserProtocolFragment()
        fragmentMap[AccountManageFragment::class.java.name] = AccountManageFragment()
        fragmentMap[BindSuccessFragment::class.java.name] = BindSuccessFragment()
        fragmentMap[UserCenterFragment::class.java.name] = UserCenterFragment()
        // A screen recreated after a configuration change (a rotation, say) gets its pages back
        // from the fragment manager: they take the new instances' places, and the shown one stays
        // current.
        supportFragmentManager.fragments.filterIsInstance<BaseFragment>().forEach {
            fragmentMap[it.javaClass.name] = it
            if (!it.isHidden) currentFragment = it
        }

        // An intent with no KEY_INTENT_ARGS extra falls back to VALUE_ACCOUNT and opens the login
        // page. A screen that got a shown page back opens none, so no page or request repeats.
        if (currentFragment == null) when (intent.getIntExtra(KEY_INTENT_ARGS, VALUE_ACCOUNT)) {
            VALUE_ACCOUNT -> {
                Log.e("testtest", "LoginFragment opened")
                val fragment = fragmentMap[LoginFragment::class.java.name]!!
                switchFragment(fragment).commitAllowingStateLoss()
            }
            VALUE_BIND -> {
                // Nothing is shown until the request in refreshUserInfo returns.
                refreshUserInfo()
            }
            VALUE_PUBLIC_ACCOUNT -> {
                toPublicAccountFragment()
            }
            else -> {
                // If "action" is missing or matches neither value, no page is added and the
                // container stays empty.
                val action = intent.getStringExtra("action")
                when (action) {
                    "toUserCenter" -> {
                        toUserCenterFragment()
                    }
                    "PAY" -> {
                        toPayFragment(intent)
                    }
                }
            }
        }
    }

    /**
     * 获取用户邮箱绑定情况
     */
    fun refreshUserInfo() {
        // Shows a cancellable loading dialog while fetching. If an email is already bound, the
        // method stores it in preferences, shows a toast and closes the screen; otherwise it shows
        // the email-binding page. An error shows a toast and also closes the screen.
        HttpManager.fetchUserInfo(object : JsonCallBack<LoginResult>() {
            override fun onStart(request: Request<LoginResult, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                // Cancelling the dialog cancels the fetch through its tag, via
                // LoadingCancelListener.
                LoadingDialog.show(supportFragmentManager, getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_loading_text"))).setOnCancelListener(LoadingCancelListener(request))
            }

            override fun onCallBackSuccess(data: LoginResult) {
                val email = data.data.email
                if (!email.isNullOrEmpty()) {
                    this@OverseaActivity.showToast(resources.getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_already_bind_email")))
                    OverseaSdk.preferences.userEmail = email
                    finish()
                } else {
                    val fragment = fragmentMap[EmailBindFragment::class.java.name]!!
                    switchFragment(fragment).commitAllowingStateLoss()
                }
            }

            override fun onCallBackError(errorMsg: String?, code: Int) {
                this@OverseaActivity.showToast(errorMsg)
                finish()
            }

            // Runs after both success and error, so the dialog is dismissed either way.
            override fun onFinish() {
                super.onFinish()
                LoadingDialog.dismiss()
            }
        })
    }

    fun refreshUserInfoForEmail(refreshListener: RefreshListener? = null) {
        // A quiet version of refreshUserInfo: it shows no dialog and never closes the screen. It
        // updates the stored email only when the server returns a non-empty one, and on error it
        // only shows a toast.
        HttpManager.fetchUserInfo(object : JsonCallBack<LoginResult>() {
            override fun onCallBackSuccess(data: LoginResult) {
                val email = data.data.email
                if (!email.isNullOrEmpty()) {
                    OverseaSdk.preferences.userEmail = email
                    refreshListener?.onRefreshFinished()
                }
            }

            override fun onCallBackError(errorMsg: String?, code: Int) {
                this@OverseaActivity.showToast(errorMsg)
            }

        })
    }

    /**
     * Builds the transaction but does not commit it; every caller commits with
     * commitAllowingStateLoss. A non-null bundle replaces the page's arguments before it is shown,
     * while a null one keeps whatever arguments it had.
     */
    private fun switchFragment(targetFragment: Fragment, bundle: Bundle? = null): FragmentTransaction {
        if (bundle != null) {
            targetFragment.arguments = bundle
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Example: login is shown, and toRegisterFragment runs. Register is not added yet, so
        // login is hidden and register is added under its class-name tag. Later, toLoginFragment
        // takes the else branch: login is already added, so register is hidden and login is shown
        // again with its views intact.
        if (!targetFragment.isAdded) {
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment!!)
            }
            // Pages are only ever hidden, never removed, so their views and typed input survive
            // switching.
            fragmentTransaction.add(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_activity_oversea_container"), targetFragment, targetFragment.javaClass.name)
        } else {
            // This branch calls hide on currentFragment with !!, which relies on a current page
            // having been set before any page could already be added.
            fragmentTransaction.hide(currentFragment!!).show(targetFragment)
        }
        // Updated before the caller commits, so a second switch in the same frame already hides
        // this target.
        currentFragment = targetFragment
        return fragmentTransaction
    }

    fun toUserCenterFragment() {
        switchFragment(fragmentMap[UserCenterFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    fun toBindSuccessFragment() {
        switchFragment(fragmentMap[BindSuccessFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    fun toLoginFragment() {
        switchFragment(fragmentMap[LoginFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    fun toModifyPwdFragment() {
        switchFragment(fragmentMap[ModifyPwdFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    fun toPublicAccountFragment() {
        switchFragment(fragmentMap[ShowPublicAccountFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    fun toRetrievePwdFragment() {
        switchFragment(fragmentMap[RetrievePwdFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    fun toLoginRetrievePwdFragment() {
        switchFragment(fragmentMap[LoginRetrivePwdFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    fun toRegisterFragment() {
        switchFragment(fragmentMap[RegisterFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    /**
     * The reset page receives the email in its arguments under the "email" key.
     */
    fun toResetFragment(email: String) {
        val bundle = Bundle()
        bundle.putString("email", email)
        switchFragment(fragmentMap[ResetPwdFragment::class.java.name]!!, bundle).commitAllowingStateLoss()
    }

    /**
     * Same "email" argument key as toResetFragment.
     */
    fun toAccountBindFragment(email: String) {
        val bundle = Bundle()
        bundle.putString("email", email)
        switchFragment(fragmentMap[AccountBindFragment::class.java.name]!!, bundle).commitAllowingStateLoss()
    }

    /**
     * A fresh PayFragment is built each call from the extras written by pay(). A missing extra
     * arrives as null.
     */
    fun toPayFragment(intent: Intent) {
        val fragment =
            PayFragment.newInstance(
                intent.getStringExtra("gamePrice"),
                intent.getStringExtra("gamePriceCurrencyCode"),
                intent.getStringExtra("gameProductId"),
                intent.getStringExtra("gameOrderId"),
                intent.getStringExtra("role_name"),
                intent.getStringExtra("server"),
                intent.getStringExtra("PRODUCT_NAME"),
                intent.getStringExtra("CALLBACK_URL"),
                intent.getStringExtra("EXTEND")
            )
        // Overwrites any earlier PayFragment entry, so the map always points at the newest order.
        fragmentMap[PayFragment::class.java.name] = fragment
        switchFragment(fragmentMap[PayFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    /**
     * A null bundle keeps the arguments from an earlier visit.
     */
    fun toUserProtocolFragment(bundle: Bundle?) {
        switchFragment(fragmentMap[UserProtocolFragment::class.java.name]!!, bundle).commitAllowingStateLoss()
    }

    fun toAccountManageFragment(bundle: Bundle?) {
        switchFragment(fragmentMap[AccountManageFragment::class.java.name]!!, bundle).commitAllowingStateLoss()
    }

    fun toEmailBindFragment() {
        switchFragment(fragmentMap[EmailBindFragment::class.java.name]!!).commitAllowingStateLoss()
    }

    /**
     * Removes the given page, then finishes the screen unless it is already finishing, so a
     * repeated call does not finish it twice.
     */
    fun close(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        if (!isFinishing) finish()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only a finger-down is checked, so moves and lifts never touch the keyboard.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            // The keyboard is hidden only when CommonUtils.isShouldHideKeyboard returns true for
            // the focused view and this touch; with no focused view, nothing is hidden.
            if (CommonUtils.isShouldHideKeyboard(v, ev)) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                if (v != null) {
                    imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev)
    }
}
