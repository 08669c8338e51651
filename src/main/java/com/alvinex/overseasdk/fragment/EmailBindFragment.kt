/*
 * Reads the typed email when next is tapped and rejects a blank or malformed one with a toast.
 * Otherwise it hands the email to the account bind screen through the host. The close icon leaves
 * with nothing sent.
 */
package com.alvinex.overseasdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.alvinex.overseasdk.utils.RegexUtils
import com.alvinex.overseasdk.utils.ResourceUtils
import com.alvinex.overseasdk.utils.showToast

/**
 * Asks for the email to bind; AccountBindFragment binds it.
 */
class EmailBindFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_email_bind_dialog"), container, false)
        val etEmail = view.findViewById<EditText>(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_email_bind_dialog_email_input"))
        view.findViewById<ImageView>(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_email_bind_dialog_close_icon"))
                .setOnClickListener { mActivity?.close(this) }
        view.findViewById<Button>(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_email_bind_dialog_next_step_btn")).setOnClickListener {
            // Read at tap time rather than when the view is built, so it holds what was typed
            // last.
            val email = etEmail.text.toString()
            when {
                // Checked before the format test, so an empty or whitespace-only field, such as "
                // ", gets its own message.
                email.isBlank() -> {
                    mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_email_cannot_blank")))
                }
                // Only an address that passes RegexUtils.isEmail reaches the else branch.
                !RegexUtils.isEmail(email) -> {
                    mActivity?.showToast(getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_email_is_invalid")))
                }
                else -> mActivity?.toAccountBindFragment(email)
            }
        }
        return view
    }
}
