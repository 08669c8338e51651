/*
 * Collects an email address for password recovery, checks it, and passes it on to the reset
 * screen. Views are bound in onCreateView. The same prefill from the companion flags runs in
 * onActivityCreated, onStart and onResume, so the field is reset every time the fragment comes
 * back to the foreground, and anything typed before is replaced. Next step checks that the field
 * is not blank and then that it is a valid email. Only then is the address written into
 * ResetPwdFragment's companion state and the host navigates.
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

class LoginRetrivePwdFragment : BaseFragment() {

    /**
     * Shared by every instance and read on each lifecycle pass below; nothing in this class
     * assigns them, so they keep whatever was last set elsewhere.
     */
    companion object{
        /**
         * Put into the field only while preFillLastEmial is true; otherwise it is ignored.
         */
        var pendingEmail : String = ""
        var preFillLastEmial : Boolean = false
    }

    private lateinit var ivClose : ImageView

    private lateinit var etEmail : TextView

    private lateinit var btnNextStep : Button

    private lateinit var tvEmailPrompt : TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Layout and view ids are resolved by name at runtime, so these strings must match the
        // resource names bundled with the host app.
        val contentView = inflater.inflate(
            ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_login_retrieve_pwd_dialog"), container, false)
        ivClose = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_retrieve_pwd_dialog_close_icon"))
        etEmail = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_retrieve_pwd_dialog_email_input"))
        btnNextStep = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_retrieve_pwd_dialog_next_step_btn"))
        tvEmailPrompt = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_retrieve_pwd_dialog_bottom_prompt_tv"))
        return contentView
    }

    /**
     * Same prefill as onStart and onActivityCreated; returning from the background therefore
     * overwrites what the user typed.
     */
    override fun onResume(){
        super.onResume()
        // Example: with preFillLastEmial false the field is cleared even if pendingEmail holds an
        // address.
        if (preFillLastEmial) {
            etEmail.text = pendingEmail
        } else {
            etEmail.text = ""
        }
    }

    override fun onStart() {
        super.onStart()
        if (preFillLastEmial) {
            etEmail.text = pendingEmail
        } else {
            etEmail.text = ""
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?){
        super.onActivityCreated(savedInstanceState)
        if (preFillLastEmial) {
            etEmail.text = pendingEmail
        } else {
            etEmail.text = ""
        }
        ivClose.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // When logged out it returns to the login fragment through an unchecked cast,
                // which throws ClassCastException for another host type; when logged in, the as?
                // cast makes a different host a no-op.
                if(!OverseaSdk.isLogin){
                    (activity as OverseaActivity).toLoginFragment()
                }else{
                    (activity as? OverseaActivity)?.close(this@LoginRetrivePwdFragment)
                }
            }
        })
        btnNextStep.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // The blank check runs before the format check, so an input of only spaces gets
                // the blank message rather than the invalid one.
                if(etEmail.text.toString().isBlank()){
                    mActivity?.showToast( getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_email_cannot_blank")))
                    return
                }
                if (!RegexUtils.isEmail(etEmail.text.toString())){
                    mActivity?.showToast( getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_email_is_invalid")))
                    return
                }
                // Both companion values are assigned before toResetFragment is called, which also
                // receives the same address.
                ResetPwdFragment.pendingEmail = etEmail.text.toString()
                ResetPwdFragment.fromLoginUI = true
                mActivity?.toResetFragment(etEmail.text.toString())
            }
        })
        // The bottom prompt is emptied on every activity creation.
        tvEmailPrompt.text = ""
    }
}
