package com.alvinex.overseasdk.floatingball

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The game Activity that the floating ball shows over, held weakly.
 */
object Util {
    private var activity: WeakReference<Activity>? = null

    @JvmStatic
    fun getContext(): Activity? = activity?.get()

    @JvmStatic
    fun setContext(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    @JvmStatic
    fun releaseActivity() {
        activity = null
    }
}
