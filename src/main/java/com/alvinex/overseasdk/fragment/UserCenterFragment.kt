/*
 * Shows the signed-in user's account screen. onCreateView inflates a layout and finds its views by
 * resource name. onViewCreated fills those views from OverseaSdk.preferences and routes their
 * clicks to the host activity through mActivity. Whether an email is stored decides what both the
 * email and reset buttons do. The email label is set once on entry and again when the activity's
 * email refresh reports back.
 */
package com.alvinex.overseasdk.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alvinex.overseasdk.OverseaActivity
import com.alvinex.overseasdk.OverseaSdk
import com.alvinex.overseasdk.R
import com.alvinex.overseasdk.utils.ResourceUtils
import com.alvinex.overseasdk.utils.showToast

/**
 * 功能：用户中心
 */
class UserCenterFragment : BaseFragment() {
    /**
     * These views are assigned in onCreateView and first read in onViewCreated, which the fragment
     * lifecycle runs afterwards; because they are lateinit, reading them earlier would throw.
     */
    private lateinit var tvCurrentAccount: TextView
    private lateinit var ivClose: ImageView
    private lateinit var btnChangeAccount: Button
    private lateinit var btnBindEmail: Button
    private lateinit var btnResetPwd: Button


    companion object {
        const val KEY_ACCOUNT  = "key_account"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView =  inflater.inflate(ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_user_center_dialog"),container,false)
        ivClose = rootView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_user_center_dialog_close_icon"))
        tvCurrentAccount = rootView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_user_center_dialog_username_tv"))
        btnBindEmail = rootView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_user_center_dialog_bind_email_btn"))
        btnResetPwd = rootView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_user_center_dialog_reset_pass_btn"))
        btnChangeAccount = rootView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_user_center_dialog_change_account_btn"))
        return rootView
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null user name is shown as blank text.
        tvCurrentAccount.text = OverseaSdk.preferences.userName ?: ""
        ivClose.setOnClickListener{mActivity?.close(this@UserCenterFragment)}
        btnChangeAccount.setOnClickListener {
            OverseaSdk.logout()
            mActivity?.toLoginFragment()
        }
        if(!OverseaSdk.preferences.userEmail.isNullOrEmpty()){
            btnBindEmail.text = "当前邮箱:${OverseaSdk.preferences.userEmail}"
        }

        btnBindEmail.setOnClickListener {
            // With an email already stored, the button only displays it; a click starts the user
            // info refresh only while no email is known.
            if(!OverseaSdk.preferences.userEmail.isNullOrEmpty()) return@setOnClickListener
            //刷新用户信息
            mActivity?.refreshUserInfo()
        }
        btnResetPwd.setOnClickListener {
            // Password reset needs a stored email; without one the user gets a toast and stays on
            // this screen.
            if(!OverseaSdk.preferences.userEmail.isNullOrEmpty()){
                mActivity?.toRetrievePwdFragment()
            }else{
                mActivity?.showToast(getString(R.string.com_jiuzhou_overseasdk_no_email))
            }

        }
        // Asks the activity to refresh the email each time the view is created; the callback
        // changes the label only if an email is then stored, so an empty email leaves the button's
        // own text.
        mActivity?.refreshUserInfoForEmail(object : OverseaActivity.RefreshListener{
            override fun onRefreshFinished() {
                if(!OverseaSdk.preferences.userEmail.isNullOrEmpty()){
                    btnBindEmail.text = "当前邮箱："+OverseaSdk.preferences.userEmail
                }
            }
        })
    }
}
