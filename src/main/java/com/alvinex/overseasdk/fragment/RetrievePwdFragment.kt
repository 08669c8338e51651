/*
 * Collects the address for password recovery, prefilled from the stored user email, and checks it
 * before handing it to the reset screen. On the next-step click, a blank field or a failed
 * RegexUtils.isEmail check shows a toast. Otherwise the address goes into ResetPwdFragment's
 * companion fields, and the activity opens the reset fragment with it. The close icon goes to the
 * login screen when the user is not logged in, and otherwise closes this fragment.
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
import com.alvinex.overseasdk.utils.RegexUtils
import com.alvinex.overseasdk.utils.ResourceUtils
import com.alvinex.overseasdk.utils.showToast

class RetrievePwdFragment : BaseFragment() {

    private lateinit var ivClose: ImageView
    private lateinit var etEmail: TextView
    private lateinit var btnNextStep: Button
    private lateinit var tvEmailPrompt: TextView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_retrieve_pwd_dialog"), container, false)
        ivClose = view.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_retrieve_pwd_dialog_close_icon"))
        etEmail = view.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_retrieve_pwd_dialog_email_input"))
        btnNextStep = view.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_retrieve_pwd_dialog_next_step_btn"))
        tvEmailPrompt = view.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_retrieve_pwd_dialog_bottom_prompt_tv"))
        return view
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no stored email, the elvis branch asks the activity to close this fragment; the
        // setup below still runs.
        OverseaSdk.preferences.userEmail?.let {
            etEmail.text = it
        } ?: mActivity?.close(this)

        ivClose.setOnClickListener {
            // The logged-out branch uses a plain cast, so it requires the host activity to be an
            // OverseaActivity.
            if (!OverseaSdk.isLogin) {
                (activity as OverseaActivity).toLoginFragment()
            } else {
                (activity as? OverseaActivity)?.close(this)
            }
        }
        btnNextStep.setOnClickListener {
            val activity: OverseaActivity? = mActivity
            // Checks run in order, so a blank field gets the blank message, not the invalid one.
            // Example: " " shows the blank toast.
            when {
                etEmail.text.toString().isBlank() -> {
                    activity?.showToast(getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_email_cannot_blank")))
                }
                !RegexUtils.isEmail(etEmail.text.toString()) -> {
                    activity?.showToast(getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_email_is_invalid")))
                }
                else -> {
                    // Sets both shared fields before navigating. pendingEmail overrides the
                    // argument in ResetPwdFragment, and fromLoginUI = false makes its finish
                    // return here rather than to the login retrieve screen.
                    ResetPwdFragment.pendingEmail = etEmail.text.toString()
                    ResetPwdFragment.fromLoginUI = false
                    activity?.toResetFragment(etEmail.text.toString())
                }
            }
        }
        // The prompt text is emptied each time the activity is created.
        tvEmailPrompt.text = ""

    }
}
