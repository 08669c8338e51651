/*
 * Shows a loading dialog for as long as this payment screen lives, with its text looked up by
 * resource name at runtime, and dismisses it when the activity is destroyed.
 */
package com.alvinex.overseasdk.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alvinex.overseasdk.fragment.dialog.LoadingDialog
import com.alvinex.overseasdk.utils.ResourceUtils
import com.alvinex.overseasdk.utils.Utils

class PayActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoadingDialog.show(supportFragmentManager, getString(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_loading_text")))
        Utils.addDestroyActivity(this, PayActivity::class.java.simpleName)
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the activity.
        LoadingDialog.dismiss()
        super.onDestroy()
    }
}
