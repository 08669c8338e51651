/*
 * Drives the SDK's account screens under Robolectric the way a game would: OverseaSdk is called
 * from a host activity, the OverseaActivity it starts is opened, and TestHost helpers type into
 * views, click them and wait. Heard gathers what the SDK reports to the game as strings such as
 * "loginSuccess <account> <token>", "loginFail ..." and "logout". TestHost.server exposes the
 * requests and mails it received, so each test checks both the screens and what went over the
 * wire. Local input checks are asserted right after the click, while anything that needs the
 * server's answer is awaited.
 */
package com.alvinex.overseasdk

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.appcompat.app.AlertDialog
import com.alvinex.overseasdk.R.id
import com.alvinex.overseasdk.TestHost.assertVisible
import com.alvinex.overseasdk.TestHost.await
import com.alvinex.overseasdk.TestHost.click
import com.alvinex.overseasdk.TestHost.open
import com.alvinex.overseasdk.TestHost.server
import com.alvinex.overseasdk.TestHost.start
import com.alvinex.overseasdk.TestHost.started
import com.alvinex.overseasdk.TestHost.type
import com.alvinex.overseasdk.TestHost.uiLogin
import com.alvinex.overseasdk.TestHost.view
import com.alvinex.overseasdk.activity.WebViewActivity
import com.alvinex.overseasdk.constants.USER_PRIVACY_PROTOCOL
import com.alvinex.overseasdk.constants.USER_SERVICE_PROTOCOL
import com.alvinex.overseasdk.fragment.AccountBindFragment
import com.alvinex.overseasdk.fragment.AccountManageFragment
import com.alvinex.overseasdk.fragment.BindSuccessFragment
import com.alvinex.overseasdk.fragment.EmailBindFragment
import com.alvinex.overseasdk.fragment.LoginFragment
import com.alvinex.overseasdk.fragment.LoginRetrivePwdFragment
import com.alvinex.overseasdk.fragment.ModifyPwdFragment
import com.alvinex.overseasdk.fragment.RegisterFragment
import com.alvinex.overseasdk.fragment.ResetPwdFragment
import com.alvinex.overseasdk.fragment.RetrievePwdFragment
import com.alvinex.overseasdk.fragment.ShowPublicAccountFragment
import com.alvinex.overseasdk.fragment.UserCenterFragment
import com.alvinex.overseasdk.fragment.UserProtocolFragment
import com.alvinex.overseasdk.fragment.dialog.LoadingDialog
import com.alvinex.overseasdk.utils.UserUtils
import com.facebook.AccessToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Date

/** The account screens, through OverseaActivity as the SDK opens it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    /**
     * JUnit makes a new test instance for each test method, so each test starts with an empty
     * event list.
     */
    private val heard = Heard()

    /**
     * Only the latest toast is read, so an await on a toast's text waits for a new one rather than
     * matching one left by an earlier step.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * OverseaSdk.login only has the host start the screen; open then gives back that
     * OverseaActivity for the test to drive.
     */
    private fun openLogin(host: Activity): OverseaActivity {
        OverseaSdk.login(host)
        return open(OverseaActivity::class.java, host)
    }

    /**
     * Returns the host and the account, which the tests that need a logged-in user destructure.
     */
    private fun loggedIn() = TestHost.loggedIn(heard)

    /**
     * Walks one login screen from empty fields to a refused password to a success, then reopens it
     * to see the saved account filled in.
     */
    @Test
    fun loginRefusesBlankFieldsAndWrongPasswordThenLogsInAndFillsSavedAccounts() {
        val host = start(heard)
        val account = TestHost.newAccount()
        TestHost.register(account, "pw123456")
        val screen = openLogin(host)
        // With no saved account yet, the switcher starts on its first child.
        assertEquals(0, view<ViewSwitcher>(screen, id.com_jiuzhou_overseasdk_account_dialog_view_switcher).displayedChild)
        click(screen, id.com_jiuzhou_overseasdk_account_dialog_jiuzhou_pass_btn)
        click(screen, id.com_jiuzhou_overseasdk_account_dialog_login_btn)
        // The empty-field checks run before any request, so their toasts are asserted straight
        // after the click with no await; the account is checked before the password.
        assertEquals("账号不能为空", toast())
        type(screen, id.com_jiuzhou_overseasdk_account_dialog_account_input, account)
        click(screen, id.com_jiuzhou_overseasdk_account_dialog_login_btn)
        assertEquals("密码不能为空", toast())
        type(screen, id.com_jiuzhou_overseasdk_account_dialog_pwd_input, "wrong")
        click(screen, id.com_jiuzhou_overseasdk_account_dialog_login_btn)
        // A wrong password goes to the server, so its answer is awaited and arrives as the first
        // event.
        await { heard.events.isNotEmpty() }
        assertTrue(heard.events[0], heard.events[0].startsWith("loginFail "))

        type(screen, id.com_jiuzhou_overseasdk_account_dialog_pwd_input, "pw123456")
        click(screen, id.com_jiuzhou_overseasdk_account_dialog_login_btn)
        // The success is the second event, and the token in it must equal the one now stored in
        // preferences.
        await { heard.events.size == 2 }
        val token = OverseaSdk.preferences.userAuth
        assertTrue(token.isNotEmpty())
        assertEquals("loginSuccess $account $token", heard.events[1])
        assertTrue(OverseaSdk.isLogin)
        // no email bound yet: the account screen offers to bind one
        assertVisible(AccountManageFragment::class.java, screen)
        click(screen, id.com_jiuzhou_overseasdk_account_manage_dialog_bind_email_btn)
        assertVisible(EmailBindFragment::class.java, screen)

        // Opening login again now shows the second child, with both fields and the first list row
        // filled from the account saved at login.
        val again = openLogin(host)
        assertEquals(1, view<ViewSwitcher>(again, id.com_jiuzhou_overseasdk_account_dialog_view_switcher).displayedChild)
        assertEquals(account, view<EditText>(again, id.com_jiuzhou_overseasdk_account_dialog_account_input).text.toString())
        assertEquals("pw123456", view<EditText>(again, id.com_jiuzhou_overseasdk_account_dialog_pwd_input).text.toString())
        assertEquals(account, view<ListView>(again, id.com_jiuzhou_overseasdk_account_dialog_account_lv).adapter.getItem(0))
    }

    /**
     * The register page refuses in a fixed order before any request: empty account, unequal
     * passwords, then the unchecked protocol box.
     */
    @Test
    fun registerChecksItsFieldsThenRegistersAndReturnsToLogin() {
        val screen = openLogin(start(heard))
        click(screen, id.com_jiuzhou_overseasdk_account_dialog_register_account_btn)
        assertVisible(RegisterFragment::class.java, screen)
        click(screen, id.com_jiuzhou_overseasdk_account_register_dialog_register_btn)
        assertEquals("账号不能为空", toast())
        val account = TestHost.newAccount()
        type(screen, id.com_jiuzhou_overseasdk_account_register_dialog_account_input, account)
        type(screen, id.com_jiuzhou_overseasdk_account_register_dialog_pwd_input, "abc123")
        type(screen, id.com_jiuzhou_overseasdk_account_register_dialog_confirm_pwd_input, "abc124")
        click(screen, id.com_jiuzhou_overseasdk_account_register_dialog_register_btn)
        assertEquals("两次输入的密码不一致", toast())
        type(screen, id.com_jiuzhou_overseasdk_account_register_dialog_confirm_pwd_input, "abc123")
        click(screen, id.com_jiuzhou_overseasdk_account_register_dialog_register_btn)
        assertEquals("请先阅读并同意用户服务协议和隐私保护政策", toast())
        view<CheckBox>(screen, id.com_jiuzhou_overseasdk_account_register_dialog_user_protocol_cb).isChecked = true
        click(screen, id.com_jiuzhou_overseasdk_account_register_dialog_register_btn)
        // Only the server's reply is awaited; success goes back to the login page and saves the
        // account as the last one in UserUtils.
        await { toast() == "注册成功" }
        assertVisible(LoginFragment::class.java, screen)
        assertEquals(account, UserUtils.getUser().account)

        // The register page is reopened and its button clicked with no new typing, so the same
        // account goes to the server again, and the refusal keeps the user on that page.
        click(screen, id.com_jiuzhou_overseasdk_account_dialog_register_account_btn)
        click(screen, id.com_jiuzhou_overseasdk_account_register_dialog_register_btn)
        await { toast() == "账号已存在" }
        assertVisible(RegisterFragment::class.java, screen)
    }

    /**
     * The one-key button needs the protocol box checked, then makes a server account whose name
     * starts with yk and logs it in.
     */
    @Test
    fun oneKeyAccountRegistersLogsInShowsItAndSavesAScreenshot() {
        val host = start(heard)
        val screen = openLogin(host)
        click(screen, id.com_jiuzhou_overseasdk_account_dialog_one_key_register_btn)
        assertEquals("请先阅读并同意用户服务协议和隐私保护政策", toast())
        view<CheckBox>(screen, id.com_jiuzhou_overseasdk_account_dialog_user_protocol_cb).isChecked = true
        click(screen, id.com_jiuzhou_overseasdk_account_dialog_one_key_register_btn)
        await { heard.events.any { it.startsWith("loginSuccess yk") } }
        val account = UserUtils.getUser()
        // The dialog's message must contain both the new account and its password.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.contains(account.account) && message.contains(account.pwd))

        // The screenshot is saved only after main-looper time passes. 300 ms of idle lets it run,
        // and exactly one MediaStore insert of a PNG is expected, which is the branch ScreenShot
        // takes from Android 10 up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val saved = shadowOf(host.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        assertEquals("image/png", saved.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
    }

    /**
     * Without a current Facebook token, the click finishes the screen and toasts the cancel; with
     * a token that expires in an hour, the screen logs in through the server as an fb_ account.
     */
    @Test
    fun facebookLoginCancelsWithoutATokenAndLogsInThroughTheServerWithOne() {
        val host = start(heard)
        AccessToken.setCurrentAccessToken(null)
        val cancelled = openLogin(host)
        click(cancelled, id.com_jiuzhou_overseasdk_account_dialog_facebook_login_btn)
        await { cancelled.isFinishing }
        assertEquals("facebook login cancel", toast())

        AccessToken.setCurrentAccessToken(AccessToken("fb-${TestHost.newAccount()}", Date(System.currentTimeMillis() + 3_600_000)))
        val screen = openLogin(host)
        click(screen, id.com_jiuzhou_overseasdk_account_dialog_facebook_login_btn)
        await { heard.events.any { it.startsWith("loginSuccess fb_") } }
        assertTrue(OverseaSdk.isLogin && screen.isFinishing)
        // The token is static SDK state, so it is cleared for the tests that follow.
        AccessToken.setCurrentAccessToken(null)
    }

    /**
     * The server checks the old password, not the device; only after success does the saved
     * account's password change.
     */
    @Test
    fun changePasswordIsCheckedByTheServerAndSavesTheNewOne() {
        val account = TestHost.newAccount()
        val host = start(heard)
        TestHost.register(account, "old111")
        val screen = openLogin(host)
        click(screen, id.com_jiuzhou_overseasdk_account_dialog_modify_pwd)
        assertVisible(ModifyPwdFragment::class.java, screen)
        type(screen, id.com_jiuzhou_overseasdk_modify_pwd_dialog_account_input, account)
        type(screen, id.com_jiuzhou_overseasdk_modify_pwd_dialog_pwd_input, "bad")
        type(screen, id.com_jiuzhou_overseasdk_modify_pwd_dialog_new_pwd_input, "new222")
        click(screen, id.com_jiuzhou_overseasdk_modify_pwd_dialog_confirm_modify_btn)
        await { toast() == "原密码错误" }
        type(screen, id.com_jiuzhou_overseasdk_modify_pwd_dialog_pwd_input, "old111")
        click(screen, id.com_jiuzhou_overseasdk_modify_pwd_dialog_confirm_modify_btn)
        await { toast() == "密码修改成功" }
        assertVisible(LoginFragment::class.java, screen)
        assertEquals("new222", UserUtils.getUser().pwd)
    }

    /**
     * Empty and malformed emails are refused on the device, so those toasts need no await. A
     * well-formed email the server does not know passes to the reset page, and the server's
     * refusal brings back the previous page with the email kept.
     */
    @Test
    fun retrievePasswordRefusesBadEmailsLocallyAndUnknownOnesOnTheServer() {
        val screen = openLogin(start(heard))
        click(screen, id.com_jiuzhou_overseasdk_account_dialog_forget_pwd)
        assertVisible(LoginRetrivePwdFragment::class.java, screen)
        click(screen, id.com_jiuzhou_overseasdk_retrieve_pwd_dialog_next_step_btn)
        assertEquals("邮箱不能为空", toast())
        type(screen, id.com_jiuzhou_overseasdk_retrieve_pwd_dialog_email_input, "not-an-email")
        click(screen, id.com_jiuzhou_overseasdk_retrieve_pwd_dialog_next_step_btn)
        // "not-an-email" has no @, so RegexUtils.isEmail fails.
        assertEquals("邮箱格式不正确", toast())
        type(screen, id.com_jiuzhou_overseasdk_retrieve_pwd_dialog_email_input, "nobody@mail.example")
        click(screen, id.com_jiuzhou_overseasdk_retrieve_pwd_dialog_next_step_btn)
        assertVisible(ResetPwdFragment::class.java, screen)
        click(screen, id.com_jiuzhou_overseasdk_reset_pwd_dialog_send_email_btn)
        await { TestHost.visible(screen) is LoginRetrivePwdFragment }
        assertEquals("该邮箱未绑定账号", toast())
        assertEquals("nobody@mail.example", view<TextView>(screen, id.com_jiuzhou_overseasdk_retrieve_pwd_dialog_email_input).text.toString())
    }

    /**
     * Runs the user centre through three launches: it refuses a reset with no bound email and
     * binds one, then resets through that email, then switches account.
     */
    @Test
    fun userCentreShowsTheUserAndResetsThePasswordThroughTheBoundEmail() {
        val (host, account) = loggedIn()
        OverseaActivity.launchUserCenter(host)
        val centre = open(OverseaActivity::class.java, host)
        assertVisible(UserCenterFragment::class.java, centre)
        assertEquals(account, view<TextView>(centre, id.com_jiuzhou_overseasdk_user_center_dialog_username_tv).text.toString())
        // Clearing the stored email makes the reset refuse locally, and the bind button then leads
        // to the bind page.
        OverseaSdk.preferences.userEmail = null
        click(centre, id.com_jiuzhou_overseasdk_user_center_dialog_reset_pass_btn)
        assertEquals("您尚未绑定邮箱，无法重置密码", toast())
        click(centre, id.com_jiuzhou_overseasdk_user_center_dialog_bind_email_btn)
        await { TestHost.visible(centre) is EmailBindFragment }

        val email = "$account@mail.example"
        bindThroughScreens(centre, email)
        OverseaActivity.launchUserCenter(host)
        val again = open(OverseaActivity::class.java, host)
        // With the bound email stored, reset opens the retrieve page already filled with it.
        click(again, id.com_jiuzhou_overseasdk_user_center_dialog_reset_pass_btn)
        assertVisible(RetrievePwdFragment::class.java, again)
        assertEquals(email, view<TextView>(again, id.com_jiuzhou_overseasdk_retrieve_pwd_dialog_email_input).text.toString())
        click(again, id.com_jiuzhou_overseasdk_retrieve_pwd_dialog_next_step_btn)
        click(again, id.com_jiuzhou_overseasdk_reset_pwd_dialog_send_email_btn)
        // Waits both for the server's record of a mail to that address and for the return to the
        // retrieve page.
        await { server.mailsSent.contains(email) && TestHost.visible(again) is RetrievePwdFragment }
        assertEquals("邮件已发送，请查收", toast())

        OverseaActivity.launchUserCenter(host)
        val change = open(OverseaActivity::class.java, host)
        // Changing account logs out, which the game hears as "logout", and shows the login page in
        // the same screen.
        click(change, id.com_jiuzhou_overseasdk_user_center_dialog_change_account_btn)
        assertVisible(LoginFragment::class.java, change)
        assertTrue(heard.events.contains("logout"))
    }

    /**
     * Shared by the bind tests: a malformed email is refused on the device and a good one leads to
     * the confirm page showing it. Confirming asks the server, after which the success page shows
     * and the email is stored in preferences.
     */
    private fun bindThroughScreens(screen: OverseaActivity, email: String) {
        type(screen, id.com_jiuzhou_overseasdk_email_bind_dialog_email_input, "bad@")
        click(screen, id.com_jiuzhou_overseasdk_email_bind_dialog_next_step_btn)
        assertEquals("邮箱格式不正确", toast())
        type(screen, id.com_jiuzhou_overseasdk_email_bind_dialog_email_input, email)
        click(screen, id.com_jiuzhou_overseasdk_email_bind_dialog_next_step_btn)
        assertVisible(AccountBindFragment::class.java, screen)
        assertEquals(email, view<TextView>(screen, id.com_jiuzhou_overseasdk_account_bind_dialog_email_tv).text.toString())
        click(screen, id.com_jiuzhou_overseasdk_account_bind_dialog_confirm_btn)
        await { TestHost.visible(screen) is BindSuccessFragment }
        assertEquals(email, OverseaSdk.preferences.userEmail)
    }

    /**
     * With an email already stored, bindEmail only toasts and starts no activity; with none, it
     * opens the bind page, and after binding the close button finishes the screen.
     */
    @Test
    fun bindEmailSaysAlreadyBoundOrBindsANewOneOnTheServer() {
        val (host, account) = loggedIn()
        OverseaSdk.preferences.userEmail = "old@mail.example"
        OverseaSdk.bindEmail(host)
        assertEquals("您已绑定邮箱", toast())
        assertTrue(started(host).isEmpty())

        OverseaSdk.preferences.userEmail = null
        OverseaSdk.bindEmail(host)
        val screen = open(OverseaActivity::class.java, host)
        await { TestHost.visible(screen) is EmailBindFragment }
        bindThroughScreens(screen, "$account@mail.example")
        click(screen, id.com_jiuzhou_overseasdk_bind_success_dialog_close_btn)
        assertTrue(screen.isFinishing)
    }

    /**
     * The protocol text holds two clickable spans, the first for the service terms and the second
     * for the privacy policy. Clicking one opens the protocol page with the matching URL, and its
     * back button returns to the page that opened it.
     */
    @Test
    fun protocolPagesOpenFromLoginAndRegisterAndGoBack() {
        val screen = openLogin(start(heard))
        fun follow(textId: Int, link: Int) {
            val text = view<TextView>(screen, textId)
            (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java)[link].onClick(text)
            // Idling runs pending main-looper work, so the page change is done before the next
            // check.
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        follow(id.com_jiuzhou_overseasdk_account_dialog_user_protocol_tv, 0)
        assertVisible(UserProtocolFragment::class.java, screen)
        val page = view<WebView>(screen, id.com_jiuzhou_overseasdk_user_protocol_dialog_web_view)
        assertEquals(USER_SERVICE_PROTOCOL, shadowOf(page).lastLoadedUrl)
        // a failed image inside the page leaves it showing; a failed page shows the failure view
        fun failed(mainFrame: Boolean) = shadowOf(page).webViewClient.onReceivedError(page, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(USER_SERVICE_PROTOCOL)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup failed"
        })
        val failView = view<View>(screen, id.com_jiuzhou_overseasdk_user_protocol_dialog_load_fail_layout)
        // The same error is raised twice, first for a subresource and then for the main frame, so
        // only isForMainFrame decides the outcome.
        failed(false)
        assertEquals(View.GONE, failView.visibility)
        failed(true)
        assertEquals(View.VISIBLE, failView.visibility)
        click(screen, id.com_jiuzhou_overseasdk_user_protocol_dialog_back_iv)
        assertVisible(LoginFragment::class.java, screen)

        click(screen, id.com_jiuzhou_overseasdk_account_dialog_register_account_btn)
        follow(id.com_jiuzhou_overseasdk_account_register_dialog_user_protocol_tv, 1)
        assertEquals(USER_PRIVACY_PROTOCOL, shadowOf(view<WebView>(screen, id.com_jiuzhou_overseasdk_user_protocol_dialog_web_view)).lastLoadedUrl)
        click(screen, id.com_jiuzhou_overseasdk_user_protocol_dialog_back_iv)
        assertVisible(RegisterFragment::class.java, screen)
    }

    /**
     * Checks that a recreated screen shows one login page with one loading dialog, and that the
     * dialog goes away when the delayed answer arrives.
     */
    @Test
    fun aRecreatedScreenKeepsOnePageAndItsLoadingDialogGoesWhenTheRequestEnds() {
        val host = start(heard)
        val account = TestHost.newAccount()
        TestHost.register(account, "pw123456")
        OverseaSdk.login(host)
        val controller = Robolectric.buildActivity(OverseaActivity::class.java, started(host).last()).setup()
        click(controller.get(), id.com_jiuzhou_overseasdk_account_dialog_jiuzhou_pass_btn)
        type(controller.get(), id.com_jiuzhou_overseasdk_account_dialog_account_input, account)
        type(controller.get(), id.com_jiuzhou_overseasdk_account_dialog_pwd_input, "pw123456")
        // the server answers after the screen is recreated (a rotation, say)
        synchronized(server) {
            // Holding the server object's lock while clicking and recreating keeps the login
            // answer back until the screen has been rebuilt.
            click(controller.get(), id.com_jiuzhou_overseasdk_account_dialog_login_btn)
            controller.recreate()
        }
        val page = TestHost.visible(controller.get())
        // A single LoadingDialog under the restored LoginFragment shows that recreation did not
        // stack a second page or dialog.
        assertTrue(page is LoginFragment && page.childFragmentManager.fragments.single() is LoadingDialog)
        await { heard.events.any { it.startsWith("loginSuccess $account") } }
        // The dialog is dismissed on the new page, not only on the one destroyed by recreation.
        assertEquals(emptyList<Any>(), page.childFragmentManager.fragments)
    }

    /**
     * The feedback button opens WebViewActivity, whose WebView is the first child of the content
     * view, with the feedback URL.
     */
    @Test
    fun feedbackOpensTheUrlOfFeedbackIniInTheWebPage() {
        val screen = openLogin(start(heard))
        click(screen, id.com_jiuzhou_overseasdk_account_dialog_feedback_btn)
        val page = open(WebViewActivity::class.java, screen)
        val webView = page.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://support.gamesdk.example/feedback", shadowOf(webView).lastLoadedUrl)
    }

    /**
     * The contact text shown here is the one the login answer brought; the next-step button just
     * closes the screen.
     */
    @Test
    fun publicAccountShowsTheContactWayThatLoginBrought() {
        val (host, _) = loggedIn()
        OverseaActivity.showPublicAccount(host)
        val screen = open(OverseaActivity::class.java, host)
        assertVisible(ShowPublicAccountFragment::class.java, screen)
        assertEquals("Facebook: gamesdk.example / LINE: @gamesdk",
                view<TextView>(screen, id.com_jiuzhou_overseasdk_email_bind_dialog_contact_way).text.toString())
        click(screen, id.com_jiuzhou_overseasdk_email_bind_dialog_next_step_btn)
        assertTrue(screen.isFinishing)
    }

    /**
     * The logout request must reach the server still carrying the token from before logout.
     * Afterwards the SDK is logged out, "logout" is the last event the game heard, and the
     * Facebook token is cleared.
     */
    @Test
    fun logoutEndsTheSessionOnTheServerAndFacebookAndTellsTheGame() {
        loggedIn()
        val token = OverseaSdk.preferences.userAuth
        AccessToken.setCurrentAccessToken(AccessToken("fb-logout", Date(System.currentTimeMillis() + 3_600_000)))
        OverseaSdk.logout()
        await { server.requests.any { it["path"] == "user/logout" && it["authorization"] == token } }
        assertTrue(heard.events.last() == "logout" && !OverseaSdk.isLogin)
        assertNull(AccessToken.getCurrentAccessToken())
    }

    /**
     * The ball is an ImageView added straight to the decor view. It is absent right after login,
     * appears once the host pauses and resumes, opens the user centre when clicked, and leaves the
     * host for a newly started activity.
     */
    @Test
    fun floatingBallShowsAfterLoginOpensTheUserCentreAndMovesToANewActivity() {
        val (host, _) = loggedIn()
        fun ball(activity: Activity) = (activity.window.decorView as ViewGroup).let { decor ->
            (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<ImageView>().singleOrNull()
        }
        assertNull(ball(host))
        TestHost.hostController.pause().resume()
        val shown = ball(host)!!
        shown.performClick()
        // The click starts OverseaActivity with the action extra set to toUserCenter.
        assertEquals("toUserCenter", started(host).last().getStringExtra("action"))

        val next = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        assertNull(ball(host))
        assertTrue(ball(next) != null)
    }
}
