/*
 * Builds the account sign-up screen. onCreateView inflates a layout looked up by name and binds
 * its widgets, then onActivityCreated wires the back button, two tappable agreement links and the
 * register button. Pressing register runs local checks in a fixed order. Only when all of them
 * pass does it send the account and both password fields through HttpManager.userRegiest. A
 * loading dialog covers the request from onStart to onFinish, and on success the fragment records
 * analytics events, stores the typed credentials via UserUtils and returns to the login screen
 * through mActivity.
 */
package com.alvinex.overseasdk.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.appsflyer.AppsFlyerLib
import com.lzy.okgo.request.base.Request
import com.alvinex.overseasdk.OverseaSdk
import com.alvinex.overseasdk.constants.USER_PRIVACY_PROTOCOL
import com.alvinex.overseasdk.constants.USER_PROTOCOL_TEXT_COLOR
import com.alvinex.overseasdk.constants.USER_SERVICE_PROTOCOL
import com.alvinex.overseasdk.fragment.dialog.LoadingDialog
import com.alvinex.overseasdk.http.bean.RegiestBackBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.http.engine.HttpManager
import com.alvinex.overseasdk.utils.ResourceUtils
import com.alvinex.overseasdk.utils.UserUtils
import com.alvinex.overseasdk.utils.showToast
import com.alvinex.overseasdk.view.NoLineClickSpan

class RegisterFragment : BaseFragment() {

    /**
     * All views are lateinit and set only in onCreateView, so onActivityCreated, which reads them,
     * must run after it, as the fragment lifecycle orders them.
     */
    private lateinit var contentView: View
    private lateinit var ivBack: ImageView
    private lateinit var etAccount: EditText
    private lateinit var etPwd: EditText
    private lateinit var etPwdConfirm: EditText
    private lateinit var cbUserProtocol: CheckBox
    private lateinit var tvUserProtocol: TextView
    private lateinit var btnRegister: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Layout and view ids are resolved from resource names at runtime through ResourceUtils
        // rather than from generated constants, so a renamed resource only shows up as a problem
        // when this line runs.
        contentView = inflater.inflate(ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_account_register_dialog"), container, false)
        ivBack = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_register_dialog_back_iv"))
        etAccount = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_register_dialog_account_input"))
        etPwd = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_register_dialog_pwd_input"))
        etPwdConfirm = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_register_dialog_confirm_pwd_input"))
        cbUserProtocol = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_register_dialog_user_protocol_cb"))
        tvUserProtocol = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_register_dialog_user_protocol_tv"))
        btnRegister = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_register_dialog_register_btn"))
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivBack.setOnClickListener {
            mActivity?.toLoginFragment()
        }

        // Copies the text the layout already holds so spans can be laid over fixed character
        // ranges of it.
        val builder = SpannableStringBuilder(tvUserProtocol.text)

        // Clickable link to the user service protocol
        builder.setSpan(object : NoLineClickSpan() {
            // Passes the service protocol URL and this class's simple name as "source", so the
            // protocol screen knows which screen opened it. Clearing the highlight colour stops
            // the tapped range from staying tinted.
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", USER_SERVICE_PROTOCOL)
                bundle.putString("source", RegisterFragment::class.java.simpleName)
                mActivity?.toUserProtocolFragment(bundle)
                tvUserProtocol.highlightColor = Color.TRANSPARENT
            }
        }, 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Offsets 7 to 15 cover eight characters (indices 7 through 14) and are hard-coded, so the
        // layout text must place the service link word exactly there. SpannableStringBuilder
        // rejects ranges past the end of the text, so text shorter than 24 characters makes these
        // setSpan calls throw.
        builder.setSpan(ForegroundColorSpan(USER_PROTOCOL_TEXT_COLOR), 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Clickable link to the privacy protocol
        builder.setSpan(object : NoLineClickSpan() {
            // Same as the service link but with the privacy protocol URL, over the range 16 to 24.
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", USER_PRIVACY_PROTOCOL)
                bundle.putString("source", RegisterFragment::class.java.simpleName)
                mActivity?.toUserProtocolFragment(bundle)
                tvUserProtocol.highlightColor = Color.TRANSPARENT
            }
        }, 16, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(USER_PROTOCOL_TEXT_COLOR), 16, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView does not route touches to its ClickableSpan
        // objects, so both links would ignore taps.
        tvUserProtocol.movementMethod = LinkMovementMethod.getInstance()
        tvUserProtocol.text = builder

        btnRegister.setOnClickListener {
            // Checks run top to bottom and only the first failure shows a toast. For example, a
            // blank account with mismatched passwords reports only the blank account. isBlank also
            // treats an all-spaces entry as empty.
            when {
                etAccount.text.toString().isBlank() -> {
                    mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_account_cannot_blank")))
                }
                etPwd.text.toString().isBlank() -> {
                    mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_pwd_cannot_blank")))
                }
                etPwdConfirm.text.toString().isBlank() -> {
                    mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_confirm_pwd_cannot_blank")))
                }
                // The two fields are compared as exact strings, so "abc" and "abc " count as
                // different.
                etPwd.text.toString() != etPwdConfirm.text.toString() -> {
                    mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_inconsistent_passwords_filled_in_twice")))
                }
                !cbUserProtocol.isChecked -> {
                    mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_protocol_must_be_agree")))
                }
                else -> {
                    // The confirm field is sent as well, even though it already equals the
                    // password at this point.
                    HttpManager.userRegiest(etAccount.text.toString(), etPwd.text.toString(), etPwdConfirm.text.toString(), object : JsonCallBack<RegiestBackBean>() {
                        override fun onStart(request: Request<RegiestBackBean, out Request<Any, Request<*, *>>>?) {
                            super.onStart(request)
                            // Cancelling the loading dialog cancels the pending request through
                            // the handle passed to onStart.
                            LoadingDialog.show(childFragmentManager, getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_registering")))
                                    .setOnCancelListener {
                                        request?.cancel()
                                    }
                        }

                        override fun onCallBackSuccess(data: RegiestBackBean?) {

                            val map = HashMap<String, Any>()
                            map["af_registration_method"] = "jiuzhou"
                            // Missing response fields fall back to an empty string, so the event
                            // map and the bundle always carry every key.
                            map["slug"] = data?.data?.slug ?: ""
                            AppsFlyerLib.getInstance().trackEvent(mActivity, "af_complete_registration", map)

                            val bundle = Bundle().apply {
                                putString("name", data?.data?.nick_name ?: "")
                                putString("slug", data?.data?.slug ?: "")
                                putString("account", data?.data?.account ?: "")
                            }
                            OverseaSdk.firebaseAnalytics.logEvent("sign_up", bundle)

                            // The account and password are read from the fields when the reply
                            // arrives, not when the button was pressed, so any edits made in
                            // between are what gets saved.
                            UserUtils.saveUser(UserUtils.User(etAccount.text.toString(), etPwd.text.toString()))
                            mActivity?.showToast(data?.message)
                            mActivity?.toLoginFragment()
                        }

                        override fun onCallBackError(errorMsg: String?, code: Int) {
                            // The error message is shown as received, and the screen stays open so
                            // the user can try again.
                            mActivity?.showToast(errorMsg)
                        }

                        override fun onFinish() {
                            super.onFinish()
                            // Closes the dialog opened in onStart; neither the success nor the
                            // error handler dismisses it themselves.
                            LoadingDialog.dismiss()
                        }

                    })
                }
            }
        }
    }
}
