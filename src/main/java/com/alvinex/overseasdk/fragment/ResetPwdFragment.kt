/*
 * Shows a screen that sends a password-reset email and then navigates back, either to the login
 * retrieve screen or to the plain retrieve screen. The address comes from the fragment arguments
 * or from the shared companion field pendingEmail, which wins whenever it is non-empty. A click on
 * send calls HttpManager.retrievePwdByEmail. Its callback shows a loading dialog on start, a toast
 * on success or error, and on finish dismisses the dialog and navigates according to fromLoginUI.
 * Callers set pendingEmail and fromLoginUI before opening this screen, as RetrievePwdFragment
 * does.
 */
package com.alvinex.overseasdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lzy.okgo.OkGo
import com.lzy.okgo.request.base.Request
import com.alvinex.overseasdk.fragment.dialog.LoadingDialog
import com.alvinex.overseasdk.http.bean.ResponeBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.http.engine.HttpManager
import com.alvinex.overseasdk.utils.ResourceUtils
import com.alvinex.overseasdk.utils.showToast

class ResetPwdFragment : BaseFragment() {

    private lateinit var ivClose: ImageView
    private lateinit var btnSendEmail: TextView
    /**
     * Address sent in the reset request. It starts empty, is replaced by the argument, and is then
     * replaced by pendingEmail if that is non-empty.
     */
    var email: String? = ""


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_reset_pwd_dialog"), container, false)
        ivClose = view.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_reset_pwd_dialog_close_icon"))
        btnSendEmail = view.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_reset_pwd_dialog_send_email_btn"))
        return view
    }

    override fun onResume() {
        super.onResume()
        // Reapplies pendingEmail on every resume, so a value another screen set while this
        // fragment stayed alive is picked up.
        if (pendingEmail.isNotEmpty()) {
            email = pendingEmail
        }
    }

    override fun onStart() {
        super.onStart()
        // Same override as in onResume, applied when the fragment starts.
        if (pendingEmail.isNotEmpty()) {
            email = pendingEmail
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivClose.setOnClickListener {
            mActivity?.toRetrievePwdFragment()
        }

        email = arguments?.getString(KEY_EMAIL)
        if (pendingEmail.isNotEmpty()) {
            email = pendingEmail
        }


        btnSendEmail.setOnClickListener {
            // Read again at click time because pendingEmail is a shared companion var that other
            // screens can change after this fragment was created.
            if (pendingEmail.isNotEmpty()) {
                this.email = pendingEmail
            }
            HttpManager.retrievePwdByEmail(email, object : JsonCallBack<ResponeBean>() {
                override fun onCallBackSuccess(data: ResponeBean) {
                    mActivity?.showToast(resources.getString(ResourceUtils.getStringIdByName("com_jiuzhou_oversea_email_has_been_send")))
                }

                override fun onCallBackError(errorMsg: String?, code: Int) {
                    mActivity?.showToast(errorMsg)
                }

                // In OkGo's callback order this follows success or error, so the dialog is
                // dismissed and navigation happens whatever the result.
                override fun onFinish() {
                    super.onFinish()
                    LoadingDialog.dismiss()
                    if (fromLoginUI) {
                        // Hands the address to the login retrieve screen through its companion
                        // fields before navigating, so that screen can prefill it.
                        LoginRetrivePwdFragment.pendingEmail = email!!
                        LoginRetrivePwdFragment.preFillLastEmial = true
                        mActivity?.toLoginRetrievePwdFragment()
                    } else {
                        mActivity?.toRetrievePwdFragment()
                    }
                }

                // Shows the dialog here so it is up before the request runs; onFinish dismisses
                // it.
                override fun onStart(request: Request<ResponeBean, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    // cancelling the loading dialog cancels the pending request
                    LoadingDialog.show(childFragmentManager, getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_loading_text")))
                            .setOnCancelListener { request?.let { OkGo.getInstance().cancelTag(it.tag) } }
                }
            })
        }
    }

    /**
     * Companion fields are shared by all instances and outlive this fragment, so fromLoginUI keeps
     * whatever the last caller set.
     */
    companion object {
        const val KEY_EMAIL = "email"
        /**
         * An empty string means no override of the argument.
         */
        var pendingEmail = ""
        var fromLoginUI = false
    }
}
