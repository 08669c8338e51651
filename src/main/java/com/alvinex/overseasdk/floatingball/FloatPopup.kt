package com.alvinex.overseasdk.floatingball

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.alvinex.overseasdk.OverseaActivity
import com.alvinex.overseasdk.R
import com.alvinex.overseasdk.utils.SizeUtils

/**
 * The floating ball over the game's Activity (the one in Util); tapping it opens the user centre.
 */
class FloatPopup private constructor(private val activity: Activity) {
    private var ball: ImageView? = null

    fun show() {
        if (ball != null) return
        val view = ImageView(activity)
        view.setImageResource(R.drawable.com_jiuzhou_overseasdk_float_ball)
        view.setOnClickListener { OverseaActivity.launchUserCenter(activity) }
        val size = SizeUtils.dp2px(48f)
        (activity.window.decorView as ViewGroup).addView(view, FrameLayout.LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL))
        ball = view
    }

    fun release() {
        ball?.let { (it.parent as? ViewGroup)?.removeView(it) }
        ball = null
    }

    companion object {
        private var instance: FloatPopup? = null

        /** The ball of the Activity in Util, or null while none is set. */
        @JvmStatic
        fun getInstance(): FloatPopup? {
            val activity = Util.getContext() ?: return null
            if (instance?.activity !== activity) {
                instance = FloatPopup(activity)
            }
            return instance
        }

        /** Moves the ball to the Activity now in Util, showing it there if it showed on the old one. */
        @JvmStatic
        fun reCreate() {
            val wasShowing = instance?.ball != null
            instance?.release()
            instance = null
            if (wasShowing) getInstance()?.show()
        }
    }
}
