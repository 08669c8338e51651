/*
 * Lets the user change a password by entering the account, the current password and a new one.
 * onCreateView inflates and binds the views. onActivityCreated wires the back and confirm buttons
 * and then prefills from the stored user. Confirm checks each field in turn and then calls
 * HttpManager.modifyPwd. The callback works in order. onStart shows a cancellable loading dialog.
 * Success saves the account with the new password and returns to login. An error shows the server
 * message, and onFinish dismisses the dialog.
 */
package com.alvinex.overseasdk.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.lzy.okgo.OkGo
import com.lzy.okgo.request.base.Request
import com.alvinex.overseasdk.fragment.dialog.LoadingDialog
import com.alvinex.overseasdk.http.bean.ResponeBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.http.engine.HttpManager
import com.alvinex.overseasdk.utils.ResourceUtils
import com.alvinex.overseasdk.utils.UserUtils
import com.alvinex.overseasdk.utils.showToast

class ModifyPwdFragment : BaseFragment() {

    private lateinit var ivBack : ImageView

    private lateinit var etAccount : EditText

    private lateinit var etPwd : EditText

    private lateinit var etNewPwd : EditText

    private lateinit var btnModifyPwd : Button

    private lateinit var contentView : View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // The layout and each view id are looked up by name, so the strings must match the
        // resource names shipped with the host app.
        contentView = inflater.inflate(
            ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_modify_pwd_dialog"), container, false)
        ivBack = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_account_modify_pwd_dialog_back_iv"))
        etAccount = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_modify_pwd_dialog_account_input"))
        etPwd = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_modify_pwd_dialog_pwd_input"))
        etNewPwd = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_modify_pwd_dialog_new_pwd_input"))
        btnModifyPwd = contentView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_modify_pwd_dialog_confirm_modify_btn"))

        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?){
        super.onActivityCreated(savedInstanceState)
        ivBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Back always goes to the login fragment; it does not depend on where this screen
                // was opened from.
                mActivity?.toLoginFragment()
            }
        })
        btnModifyPwd.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Checks run in the order account, current password, new password; the first blank
                // one shows its own message and returns, so no request is sent.
                if(etAccount.text.toString().isBlank()){
                    mActivity?.showToast( getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_account_cannot_blank")))
                    return
                }
                if(etPwd.text.toString().isBlank()){
                    mActivity?.showToast( getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_pwd_cannot_blank")))
                    return
                }
                if(etNewPwd.text.toString().isBlank()){
                    mActivity?.showToast( getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_new_pwd_cannot_blank")))
                    return
                }
                // All three values are read at click time and passed straight to the request.
                HttpManager.modifyPwd(etAccount.text.toString(),etPwd.text.toString(),etNewPwd.text.toString(),object : JsonCallBack<ResponeBean>(){
                    override fun onStart(request: Request<ResponeBean, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        // The dialog lives on the child fragment manager; if the request is null,
                        // cancelling the dialog does not abort anything.
                        LoadingDialog.show(childFragmentManager, getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_modifying_pwd"))).setOnCancelListener(
                            DialogInterface.OnCancelListener {
                                // cancelling the loading dialog aborts the pending request
                                request?.let { OkGo.getInstance().cancelTag(it.tag) }
                            }
                        )
                    }

                    override fun onCallBackSuccess(data: ResponeBean?) {
                        // The fields are read again when the callback fires, and the new password
                        // becomes the stored one; navigation comes before the toast.
                        UserUtils.saveUser(UserUtils.User(etAccount.text.toString(),etNewPwd.text.toString()))
                        mActivity?.toLoginFragment()
                        mActivity?.showToast( getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_pwd_modify_success")))
                    }

                    override fun onCallBackError(errorMsg: String?, code: Int) {
                        // The server's message is shown as is, and it may be null.
                        mActivity?.showToast(errorMsg)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        // Dismissal sits in onFinish, which follows both the success path and the
                        // error path here, so the dialog is closed either way.
                        LoadingDialog.dismiss()
                    }
                })
            }
        })
        // Prefill runs after the listeners are attached; if no user is stored, all fields stay as
        // inflated.
        displayAccountFromSp()
    }

    /**
     * Both branches fill the account. Only a registerType other than 0 also fills the stored
     * password. Focus then moves to the first field still empty, for example registerType 1 with
     * account a and pwd p fills a and p and focuses the new-password field.
     */
    private fun displayAccountFromSp(){
        UserUtils.getUser()?.let {
            if (it.registerType == 0) {
                etAccount.setText(it.account)
                etPwd.requestFocus()
            } else {
                etAccount.setText(it.account)
                etPwd.setText(it.pwd)
                etNewPwd.requestFocus()
            }
        }
    }
}
