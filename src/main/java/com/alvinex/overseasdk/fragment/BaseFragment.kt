package com.alvinex.overseasdk.fragment

import android.content.Context
import androidx.fragment.app.Fragment
import com.alvinex.overseasdk.OverseaActivity

/**
 * A screen of OverseaActivity.
 */
open class BaseFragment : Fragment() {
    /** The OverseaActivity this screen is attached to, or null. */
    protected var mActivity: OverseaActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as? OverseaActivity
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }
}
