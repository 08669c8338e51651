/*
 * Covers what a game calls once the SDK is started: activation, the event and upload methods, the
 * link helpers, Facebook share and the crash handler. Server checks count only requests recorded
 * after a saved index, since the server keeps every earlier test's requests. Log checks count
 * LOG_TAG lines by prefix. Each test calls TestHost.start, which resets product and login state
 * and returns a host Activity already set up.
 */
package com.alvinex.overseasdk

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.alvinex.overseasdk.TestHost.await
import com.alvinex.overseasdk.TestHost.server
import com.alvinex.overseasdk.TestHost.start
import com.alvinex.overseasdk.TestHost.started
import com.alvinex.overseasdk.activity.WebViewActivity
import com.alvinex.overseasdk.constants.LOG_TAG
import com.facebook.AccessToken
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Date

/** The start, game events, uploads, links, Facebook share and the crash handler. */
@RunWith(RobolectricTestRunner::class)
class StartAndEventsTest {
    private val heard = Heard()

    private fun logged(prefix: String) = ShadowLog.getLogsForTag(LOG_TAG).count { it.msg.startsWith(prefix) }

    /**
     * Requests for one path from index from onward, oldest first.
     */
    private fun arrived(from: Int, path: String) = server.requests.drop(from).filter { it["path"] == path }

    @Test
    fun startLoadsTheProductsConnectsBillingAndActivatesOnce() {
        start(heard)
        // A second host runs onCreate again, yet the activation log line appears only once.
        Robolectric.buildActivity(HostActivity::class.java).setup()
        assertEquals(1, logged("激活事件上报"))
        assertEquals(listOf("1001", "1002", "1003"), OverseaSdk.skuChildList!!.map { it.gameProductId })
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        // An unknown request code with no data must pass without throwing.
        OverseaSdk.onActivityResult(1, 0, null)
    }

    @Test
    fun gameEventsReachTheServerUnderTheirComputedNames() {
        val host = start(heard)
        // The index is taken before the calls, so only this test's requests count.
        val from = server.requests.size
        OverseaSdk.level80("Ann")
        OverseaSdk.level100("Ann")
        OverseaSdk.turnLevel2("Ann")
        OverseaSdk.vip5("Ann")
        OverseaSdk.time60("Ann")
        OverseaSdk.twoDayLogin("Ann")
        OverseaSdk.sevenDayLogin("Ann")
        OverseaSdk.fifteenDayLogin("Ann")
        OverseaSdk.loginDays("Ann", "3")
        OverseaSdk.baozangfind("Ann", "2")
        OverseaSdk.inAppPay("Ann", "S1", "S9", "R7", "0.99", "60 Gems", "1001")
        OverseaSdk.addGroup("Ann", "G1")
        OverseaSdk.roleUpdate("Ann", "R7", "mage", "S1", "S9", "20", "3", "G1", "100")
        OverseaSdk.gameUpdatedTo("1.0.1", "fix")
        // There are thirteen events for fourteen calls: gameUpdatedTo sends none and is only
        // logged, while roleUpdate sends an event and also a player/levelUp.
        await { arrived(from, "cpEvent/event").size == 13 && arrived(from, "player/levelUp").size == 1 }
        val events = arrived(from, "cpEvent/event").map { it["event_name"]!! to JSONObject(it["event_params"]!!) }
        // Compared sorted so arrival order does not matter; level80 and level100 both send
        // levelget and are told apart by role_level.
        assertEquals(listOf("addgroup", "baozangfind", "day", "fifteenday", "inapppay", "levelget", "levelget", "nextday", "role_update",
                "sevenday", "time60", "turn_level", "vipto"), events.map { it.first }.sorted())
        fun param(name: String, key: String) = events.filter { it.first == name }.map { it.second.getString(key) }.sorted()
        assertEquals(listOf("100", "80"), param("levelget", "role_level"))
        assertEquals(listOf("60"), param("time60", "time"))
        assertEquals(listOf("2"), param("turn_level", "turn_level"))
        assertEquals(listOf("5"), param("vipto", "vip_level"))
        // game_id is the 10001 given to sdkInitialize, not the G1 passed to addGroup.
        assertEquals(listOf("10001"), param("addgroup", "game_id"))
        // roleUpdate's level argument, 20, is what reaches player/levelUp.
        assertEquals("20", arrived(from, "player/levelUp").single()["level"])
        assertEquals(1, logged("游戏内补丁更新事件上报"))

        // roleUpdate's server and role ids go with the next calltopay
        TestHost.nextTap()
        // The S1 here is not what calltopay sends: it carries S9 and R7 from the roleUpdate above.
        OverseaSdk.aliPay(host, "0.99", "USD", "1001", "o1", "Ann", "S1", "60 Gems", "", "")
        await { arrived(from, "cpEvent/event").any { it["event_name"] == "calltopay" } }
        val calltopay = JSONObject(arrived(from, "cpEvent/event").single { it["event_name"] == "calltopay" }["event_params"]!!)
        assertEquals("S9 R7", calltopay.getString("server_id") + " " + calltopay.getString("role_id"))
    }

    @Test
    fun uploadsReachTheServerAndLevelUpsOnlyAtOneAndEveryTen() {
        // Of levels 1, 5, 10, 15, 20 and 100, only 1 and the multiples of ten reach
        // player/levelUp, which makes four requests.
        start(heard)
        val from = server.requests.size
        OverseaSdk.uploadDeviceInfo()
        OverseaSdk.uploadGamePlayerInfo("Ann", "S1", "R7", "S9")
        listOf("1", "5", "10", "15", "20", "100").forEach { OverseaSdk.uploadGamePlayerLevelUp("Ann", "S1", it) }
        await { arrived(from, "player/levelUp").size == 4 && arrived(from, "player/upload").size == 1 && arrived(from, "device/upload").size == 1 }
        assertEquals(setOf("1", "10", "20", "100"), arrived(from, "player/levelUp").map { it["level"] }.toSet())
        assertEquals("R7", arrived(from, "player/upload").single()["role_id"])
        assertTrue(arrived(from, "device/upload").single()["device_info"]!!.contains("\"model\""))
    }

    @Test
    fun gotoUrlKeepsFacebookInsideAndToActivityNeedsThePlayStore() {
        val host = start(heard)
        OverseaSdk.gotoUrl(host, "https://www.facebook.com/gamesdk.example")
        OverseaSdk.gotoUrl(host, "https://game.example/news")
        // started() lists intents oldest first, so the pair follows call order.
        val (facebook, other) = started(host)
        assertEquals(WebViewActivity::class.java.name, facebook.component!!.className)
        assertEquals(Intent.ACTION_VIEW to "https://game.example/news", other.action to other.dataString)

        // With activity checks on, starting an intent that nothing resolves throws, as on a device
        // without the store; toActivity answers that with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        OverseaSdk.toActivity(host, "com.game.example")
        assertEquals("未找到Google Play商店，请先安装", ShadowToast.getTextOfLatestToast())
        val store = ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity")
        // A store Activity that takes https VIEW intents lets the second call resolve to the Play
        // Store details page.
        shadowOf(host.packageManager).addActivityIfNotPresent(store)
        shadowOf(host.packageManager).addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        OverseaSdk.toActivity(host, "com.game.example")
        val opened = started(host).single()
        assertEquals("com.android.vending https://play.google.com/store/apps/details?id=com.game.example", opened.`package` + " " + opened.dataString)
    }

    @Test
    fun facebookShareTellsTheListenerTheResult() {
        val host = start(heard)
        AccessToken.setCurrentAccessToken(null)
        OverseaSdk.shareToFacebook(host)
        // Idling lets each share finish before the token changes.
        shadowOf(Looper.getMainLooper()).idle()
        // A token valid for one hour turns the result into a success of type Facebook.
        AccessToken.setCurrentAccessToken(AccessToken("fb-share", Date(System.currentTimeMillis() + 3_600_000)))
        OverseaSdk.shareToFacebook(host)
        shadowOf(Looper.getMainLooper()).idle()
        // Cleared so later tests start without a Facebook login.
        AccessToken.setCurrentAccessToken(null)
        assertEquals(listOf("shareCancel", "shareSuccess Facebook"), heard.events)
    }

    @Test
    fun anUncaughtExceptionIsLoggedToAFileThenHandedOn() {
        val handedOn = mutableListOf<Throwable>()
        // Installed before start, so CrashHandler hands exceptions on to it after writing its
        // file.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
        start(heard)
        val boom = IllegalStateException("boom")
        // Called directly rather than thrown, so the test thread carries on.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
        // Exactly one crash file is written under filesDir/crash, holding the exception's type and
        // message.
        val log = File(RuntimeEnvironment.getApplication().filesDir, "crash").listFiles()!!.single().readText()
        assertTrue(log, log.contains("IllegalStateException: boom"))
        assertEquals(listOf<Throwable>(boom), handedOn)
    }
}
