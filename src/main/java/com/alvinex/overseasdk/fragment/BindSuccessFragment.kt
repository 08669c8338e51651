/*
 * A single button that closes this screen through the host activity; nothing is read or sent.
 */
package com.alvinex.overseasdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.alvinex.overseasdk.utils.ResourceUtils

/**
 * Says that the email is bound.
 */
class BindSuccessFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_bind_success_dialog"), container, false)
        // mActivity is null once the fragment is detached, so a late tap does nothing.
        view.findViewById<Button>(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_bind_success_dialog_close_btn"))
                .setOnClickListener { mActivity?.close(this) }
        return view
    }
}
