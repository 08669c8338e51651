package com.alvinex.overseasdk.example

import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import com.alvinex.overseasdk.OverseaActivity
import com.alvinex.overseasdk.server.SdkServerStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the example: the SDK server stand-in on 127.0.0.1, then GameActivity under Robolectric (the
 * Android host here), which opens the SDK's login; prints the SDK screen that shows.
 * Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class RunExample {
    @Test
    fun run() {
        // an installed app is signed; the SDK logs its key hash
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0a1b2c"))
        val server = SdkServerStub.start()
        println("SDK server stand-in at ${server.baseUrl()}")
        val game = Robolectric.buildActivity(GameActivity::class.java,
                Intent().putExtra(GameActivity.EXTRA_SERVER_URL, server.baseUrl())).setup().get()
        val sdkScreen = Robolectric.buildActivity(OverseaActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = sdkScreen.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass.simpleName }
        println("SDK screen showing: ${sdkScreen.javaClass.simpleName} with $shown")
        server.stop()
    }
}
