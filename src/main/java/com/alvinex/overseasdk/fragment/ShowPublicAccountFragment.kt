/*
 * Shows a dialog that displays contact details taken from the companion field contactWay. Both the
 * close icon and the next button only close it. The text is written in onActivityCreated, onStart
 * and onResume whenever contactWay is non-empty, so a value set before showing or while paused
 * still appears. The layout is looked up by name, while the views inside it are looked up by R.id.
 */
package com.alvinex.overseasdk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alvinex.overseasdk.R
import com.alvinex.overseasdk.utils.ResourceUtils

class ShowPublicAccountFragment : BaseFragment() {

    private lateinit var ivClose: ImageView
    private lateinit var btnNextStep: Button

    /**
     * The close icon is found here and again in onActivityCreated from the same view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_public_account_dialog"), container, false)
        ivClose = view.findViewById(R.id.com_jiuzhou_overseasdk_email_bind_dialog_close_icon)
        return view
    }

    override fun onResume() {
        super.onResume()
        // A null or empty contactWay leaves the TextView as the layout defines it.
        if (!contactWay.isNullOrEmpty()) {
            val contactWayView: TextView = requireView().findViewById(R.id.com_jiuzhou_overseasdk_email_bind_dialog_contact_way)
            contactWayView.text = contactWay
        }
    }

    override fun onStart() {
        super.onStart()
        if (!contactWay.isNullOrEmpty()) {
            val contactWayView: TextView = requireView().findViewById(R.id.com_jiuzhou_overseasdk_email_bind_dialog_contact_way)
            contactWayView.text = contactWay
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ivClose = requireView().findViewById(R.id.com_jiuzhou_overseasdk_email_bind_dialog_close_icon)
        val btnNextStep: Button = requireView().findViewById(R.id.com_jiuzhou_overseasdk_email_bind_dialog_next_step_btn)
        // Neither button changes contactWay, so the next display shows the same value unless a
        // caller resets it.
        ivClose.setOnClickListener {
            mActivity?.close(this)
        }
        btnNextStep.setOnClickListener {
            mActivity?.close(this)
        }

        if (!contactWay.isNullOrEmpty()) {
            val contactWayView: TextView = requireView().findViewById(R.id.com_jiuzhou_overseasdk_email_bind_dialog_contact_way)
            contactWayView.text = contactWay
        }
    }

    companion object {
        /**
         * Shared by all instances; set it before showing the dialog.
         */
        var contactWay: String? = ""
    }
}
