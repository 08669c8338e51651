/*
 * Shows the email from the arguments and, on confirm, asks the server to bind it. On success the
 * email is saved to preferences.userEmail and the host moves to the bind-success screen. On error
 * the server's message is shown as a toast. The close icon leaves without sending a request.
 */
package com.alvinex.overseasdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alvinex.overseasdk.OverseaSdk
import com.alvinex.overseasdk.http.bean.ResponeBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.http.engine.HttpManager
import com.alvinex.overseasdk.utils.ResourceUtils
import com.alvinex.overseasdk.utils.showToast

/**
 * Binds the email under the "email" argument to the logged-in account.
 */
class AccountBindFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_account_bind_dialog"), container, false)
        // A missing argument gives an empty email, which is still shown and would still be sent on
        // confirm.
        val email = arguments?.getString("email") ?: ""
        view.findViewById<TextView>(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_bind_dialog_email_tv")).text = email
        view.findViewById<ImageView>(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_bind_dialog_close_icon"))
                .setOnClickListener { mActivity?.close(this) }
        view.findViewById<Button>(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_bind_dialog_confirm_btn")).setOnClickListener {
            HttpManager.bindEmail(email, object : JsonCallBack<ResponeBean>() {
                override fun onCallBackSuccess(data: ResponeBean?) {
                    // Saved only after the server accepts the bind, so a failed bind leaves the
                    // stored email unchanged.
                    OverseaSdk.preferences.userEmail = email
                    // If the fragment was detached before the answer came, mActivity is null and
                    // nothing moves on.
                    mActivity?.toBindSuccessFragment()
                }

                override fun onCallBackError(errorMsg: String?, code: Int) {
                    // The server's message, or the request's own error text, is shown as a toast.
                    mActivity?.showToast(errorMsg)
                }
            })
        }
        return view
    }
}
