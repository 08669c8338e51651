/*
 * Checks the update response and, when it reports an update, asks the user in a dialog whether to
 * update. Yes hands com.android.vending to OverseaSdk.toActivity, and no only dismisses. Errors
 * and a null response are ignored.
 */
package com.alvinex.overseasdk

import android.app.Activity
import android.app.AlertDialog

import com.alvinex.overseasdk.http.bean.UpdateBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.utils.ResourceUtils

internal class UpdateCallback(private val activity: Activity) : JsonCallBack<UpdateBean>() {
    override fun onCallBackSuccess(data: UpdateBean?) {
        if (data != null && data.data.isUpdate) {
            //更新
            AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_prompt"))
                .setMessage("有新版本，更新？")
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    OverseaSdk.toActivity(activity, "com.android.vending")
                }
                .setNegativeButton(android.R.string.no) { dialog, _ -> dialog.dismiss() }.show()
        }
    }


    override fun onCallBackError(errorMsg: String, code: Int) = Unit
}
