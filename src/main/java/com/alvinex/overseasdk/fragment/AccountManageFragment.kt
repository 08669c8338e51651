/*
 * Shows the account from the UserCenterFragment.KEY_ACCOUNT argument with two buttons. Bind opens
 * EmailBindFragment through the host activity, and "later" only closes this screen.
 */
package com.alvinex.overseasdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.alvinex.overseasdk.utils.ResourceUtils

/**
 * After a login without an email: bind one now, or later.
 */
class AccountManageFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_account_manage_dialog"), container, false)
        // A missing argument sets a null text, which leaves the field empty.
        view.findViewById<TextView>(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_manage_dialog_account_tv")).text =
                arguments?.getString(UserCenterFragment.KEY_ACCOUNT)
        view.findViewById<Button>(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_manage_dialog_bind_email_btn"))
                .setOnClickListener { mActivity?.toEmailBindFragment() }
        view.findViewById<Button>(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_manage_dialog_later_btn"))
                .setOnClickListener { mActivity?.close(this) }
        return view
    }
}
