/*
 * Shows one loading dialog through the static show and dismiss calls. show puts the given text, or
 * a string resource when none is given, into the arguments and adds the fragment under its class
 * name. onCreateView reads that text into the layout's TextView, and onStart makes the window
 * background transparent, ignores touches outside and sets the width. Cancel events reach the
 * listener given to setOnCancelListener after the framework handles them.
 */
package com.alvinex.overseasdk.fragment.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.alvinex.overseasdk.OverseaSdk
import com.alvinex.overseasdk.utils.ResourceUtils
import com.alvinex.overseasdk.utils.SizeUtils

/**
 * One shared instance is reused for every show, so the text and cancel listener persist between
 * shows. An instance that the framework restores after a recreation becomes the shared one.
 */
class LoadingDialog : DialogFragment() {
    private var cancelListener: DialogInterface.OnCancelListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // So that dismiss() reaches the dialog that shows, and not one that went with the old screen
        LoadingDialogHolder.holder = this
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_loading_dialog_layout"),
            container,
            false
        )
        val loadingText = view
            .findViewById<TextView>(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_loading_dialog_loading_text"))
        // With no arguments, or no text in them, the TextView is set to null and shows nothing.
        loadingText.text = arguments?.getString(KEY_LOADING_TEXT)
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)

        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        // Width is the dimension resource in pixels, truncated toward zero, or 160dp converted by
        // SizeUtils if the activity is gone; height wraps the content.
        dialog?.window?.setLayout(
            if (activity?.resources != null) {
                activity?.resources!!.getDimension(
                    ResourceUtils.getDimenIdByName("com_jiuzhou_overseasdk_loading_dialog_width_dp_value")
                ).toInt()
            } else {
                SizeUtils.dp2px(160f)
            },
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Created on first access; replaced only by a restored instance.
     */
    private object LoadingDialogHolder {
        var holder = LoadingDialog()
    }

    fun setOnCancelListener(cancelListener: DialogInterface.OnCancelListener) {
        this.cancelListener = cancelListener
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        // Runs on cancel only, such as a back press, and not when dismiss() closes the dialog.
        cancelListener?.onCancel(dialog)
    }

    companion object {
        private val TAG = LoadingDialog::class.java.simpleName
        private const val KEY_LOADING_TEXT = "loading_text"

        fun show(fragmentManager: FragmentManager, loadingText: String? = null): LoadingDialog {
            val loadingDialog = LoadingDialogHolder.holder
            // Returning early keeps show() from adding the same fragment twice, which the fragment
            // manager rejects; a new loadingText is ignored while it is added.
            if (loadingDialog.isAdded) {
                return loadingDialog
            }

            val bundle = Bundle()
            bundle.putString(
                KEY_LOADING_TEXT,
                loadingText ?: OverseaSdk.app.getString(
                    ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_loading_text")
                )
            )
            loadingDialog.arguments = bundle
            loadingDialog.show(fragmentManager, LoadingDialog::class.java.name)
            return loadingDialog
        }

        fun dismiss() {
            val loadingDialog = LoadingDialogHolder.holder
            // State loss is allowed so the call does not throw after the host activity has saved
            // its state.
            loadingDialog.dismissAllowingStateLoss()
        }
    }
}
