package com.alvinex.overseasdk

import android.app.Activity
import android.content.Intent
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.alvinex.overseasdk.fragment.BaseFragment
import com.alvinex.overseasdk.http.bean.LoginResult
import com.alvinex.overseasdk.http.bean.ResponeBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.http.callback.OverseaPayListener
import com.alvinex.overseasdk.http.callback.OverseaUserListener
import com.alvinex.overseasdk.http.engine.HttpManager
import com.alvinex.overseasdk.server.SdkServerStub
import com.alvinex.overseasdk.share.FacebookShareResult
import com.alvinex.overseasdk.share.OverseaShareListener
import com.alvinex.overseasdk.share.ShareType
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** A game's Activity as the tests' host: it forwards onCreate and onResume to the SDK, as a game does. */
class HostActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OverseaSdk.onCreate(this)
    }

    override fun onResume() {
        super.onResume()
        OverseaSdk.onResume()
    }
}

/** What the SDK told the game, in order. */
class Heard : OverseaUserListener, OverseaPayListener, OverseaShareListener {
    val events = mutableListOf<String>()
    override fun loginSuccess(loginResult: LoginResult.DataBean) {
        events += "loginSuccess ${loginResult.account} ${loginResult.token}"
    }
    override fun loginFail(errorMsg: String?) { events += "loginFail $errorMsg" }
    override fun logout() { events += "logout" }
    override fun payFail(errorMsg: String?) { events += "payFail" }
    override fun paySuccess() { events += "paySuccess" }
    override fun shareSuccess(type: ShareType, result: FacebookShareResult) { events += "shareSuccess $type" }
    override fun shareCancel() { events += "shareCancel" }
    override fun shareError(message: String?) { events += "shareError" }
}

object TestHost {
    val server: SdkServerStub by lazy { SdkServerStub.start() }
    private val counter = AtomicInteger()
    lateinit var hostController: ActivityController<HostActivity>

    /** The SDK as a game starts it, against the server stand-in, with billing and the product list ready. */
    fun start(heard: Heard = Heard()): HostActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0a1b"))
        HttpManager.baseUrl = server.baseUrl()
        OverseaSdk.productIdList = null
        OverseaSdk.skuChildList = null
        OverseaSdk.isLogin = false
        OverseaSdk.sdkInitialize(app, "10001")
        OverseaSdk.setUserListener(heard)
        OverseaSdk.setPayListener(heard)
        OverseaSdk.setShareListener(heard)
        hostController = Robolectric.buildActivity(HostActivity::class.java).setup()
        await { OverseaSdk.skuChildList?.size == 3 }
        return hostController.get()
    }

    fun newAccount() = "user${counter.incrementAndGet()}x${System.nanoTime() % 100000}"

    /** Waits, running the main looper, until the condition holds. */
    fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(5)
        }
    }

    /** The Activities started from an Activity since the last call, oldest first, taken off its record. */
    fun started(from: Activity): List<Intent> =
            generateSequence { shadowOf(from).nextStartedActivity }.toList().reversed()

    fun <T : Activity> open(type: Class<T>, from: Activity): T {
        val intent = started(from).last { it.component?.className == type.name }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The screen that shows now (the loading dialog aside). */
    fun visible(screen: OverseaActivity): Fragment =
            screen.supportFragmentManager.fragments.single { it.isVisible && it is BaseFragment }

    /** Registers on the server through the SDK's own call. */
    fun register(account: String, password: String) {
        var done = false
        HttpManager.userRegiest(account, password, password, object : JsonCallBack<ResponeBean>() {
            override fun onCallBackSuccess(data: ResponeBean?) { done = true }
            override fun onCallBackError(errorMsg: String?, code: Int) = error("$errorMsg")
        })
        await { done }
    }

    /** The view of the screen that shows now. */
    fun <V : View> view(screen: OverseaActivity, id: Int): V = visible(screen).requireView().findViewById(id)

    fun click(screen: OverseaActivity, id: Int) {
        view<View>(screen, id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(screen: OverseaActivity, id: Int, text: String) = view<EditText>(screen, id).setText(text)

    /** Logs in on the SDK's login screen, as a player does. */
    fun uiLogin(host: Activity, heard: Heard, account: String, password: String): OverseaActivity {
        OverseaSdk.login(host)
        val screen = open(OverseaActivity::class.java, host)
        click(screen, R.id.com_jiuzhou_overseasdk_account_dialog_jiuzhou_pass_btn)
        type(screen, R.id.com_jiuzhou_overseasdk_account_dialog_account_input, account)
        type(screen, R.id.com_jiuzhou_overseasdk_account_dialog_pwd_input, password)
        click(screen, R.id.com_jiuzhou_overseasdk_account_dialog_login_btn)
        await { heard.events.any { it.startsWith("loginSuccess $account") } }
        return screen
    }

    /** A fresh account, registered and logged in on the login screen. */
    fun loggedIn(heard: Heard): Pair<HostActivity, String> {
        val host = start(heard)
        val account = newAccount()
        register(account, "pw123456")
        uiLogin(host, heard, account, "pw123456")
        return host to account
    }

    private var lastTap = 0L

    /** Lets the clock pass the double-click window since any tap of any test (each test resets the clock). */
    fun nextTap() {
        val target = maxOf(SystemClock.elapsedRealtime(), lastTap) + 10_000
        ShadowSystemClock.advanceBy(Duration.ofMillis(target - SystemClock.elapsedRealtime()))
        lastTap = target
    }

    fun assertVisible(type: Class<out Fragment>, screen: OverseaActivity) = assertEquals(type, visible(screen).javaClass)
}
