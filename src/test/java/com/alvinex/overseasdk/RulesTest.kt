/*
 * Checks the small rules the SDK leans on: user and preference storage, the email pattern, unicode
 * escaping, the double-click window, and how JsonCallBack routes cached, network, refused and
 * failed responses. The storage tests only need OverseaSdk.app set, while the HTTP tests run
 * TestHost.start so that HttpManager points at the test server.
 */
package com.alvinex.overseasdk

import com.alvinex.overseasdk.TestHost.await
import com.alvinex.overseasdk.http.bean.ProductIdListBean
import com.alvinex.overseasdk.http.callback.JsonCallBack
import com.alvinex.overseasdk.http.engine.HttpManager
import com.alvinex.overseasdk.utils.CommonUtils
import com.alvinex.overseasdk.utils.DoubleClickUtils
import com.alvinex.overseasdk.utils.PrefCache
import com.alvinex.overseasdk.utils.RegexUtils
import com.alvinex.overseasdk.utils.UserUtils
import com.lzy.okgo.model.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The rules that the SDK's screens, payments and events rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private fun withApp() {
        OverseaSdk.app = RuntimeEnvironment.getApplication()
    }

    @Test
    fun savedUsersReplaceTheSameAccountAndListTheLastSavedLast() {
        withApp()
        UserUtils.saveUser(UserUtils.User("a", "1"))
        UserUtils.saveUser(UserUtils.User("b", "2"))
        // Saving account a again replaces its first entry and moves it last, so the list reads b
        // then a and getUser answers a.
        UserUtils.saveUser(UserUtils.User("a", "3"))
        assertEquals(listOf("b:2", "a:3"), UserUtils.getAllUser().map { it.account + ":" + it.pwd })
        assertEquals("a", UserUtils.getUser().account)
    }

    @Test
    fun prefCacheAnswersInTheDefaultsType() {
        withApp()
        // Nothing is stored yet, so the default comes back; every read answers in the type of its
        // default.
        assertEquals(true, PrefCache.getData("flag", true))
        PrefCache.putData("flag", false)
        PrefCache.putData("count", 3)
        PrefCache.putData("order", "FS1")
        assertEquals(listOf<Any>(false, 3, "FS1"), listOf(PrefCache.getData("flag", true), PrefCache.getData("count", 0), PrefCache.getData("order", "")))
    }

    @Test
    fun emailRuleAndHeaderEscapes() {
        assertTrue(RegexUtils.isEmail("ann.lee+1@mail.example.com"))
        // These are rejected for no dot in the domain, no @, a space in the local part and an
        // empty local part.
        assertFalse(listOf("ann@mail", "mail.example.com", "ann lee@mail.example", "@mail.example").any { RegexUtils.isEmail(it) })
        assertEquals("{\"m\":\"\\u5c0f\\u7c73\"}", CommonUtils.toUnicode("{\"m\":\"小米\"}", "UTF-8"))
    }

    @Test
    fun aSecondTapWithinASecondIsADoubleClick() {
        TestHost.nextTap()
        assertFalse(DoubleClickUtils.isDoubleClick())
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        assertTrue(DoubleClickUtils.isDoubleClick())
        // At 1100 ms from the first tap this is no double click, so the window runs from the last
        // tap that was not one.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500))
        assertFalse(DoubleClickUtils.isDoubleClick())
    }

    @Test
    fun productIdsAnswerFromTheLastStoredListBeforeTheNetwork() {
        // The callback answers twice, first from the cached response of start's own product query,
        // then from the network, with three products each time.
        TestHost.start()
        val heard = mutableListOf<String>()
        HttpManager.queryProductIds(object : JsonCallBack<ProductIdListBean>() {
            override fun onCacheSuccess(response: Response<ProductIdListBean>) { heard += "cache ${response.body().data.size}" }
            override fun onCallBackSuccess(data: ProductIdListBean) { heard += "network ${data.data.size}" }
            override fun onCallBackError(errorMsg: String?, code: Int) { heard += "error" }
        })
        await { heard.size == 2 }
        assertEquals(listOf("cache 3", "network 3"), heard)
    }

    @Test
    fun serverRefusalsAndFailedRequestsReachOnCallBackError() {
        TestHost.start()
        val errors = mutableListOf<String>()
        val callback = object : JsonCallBack<ProductIdListBean>() {
            override fun onCallBackSuccess(data: ProductIdListBean) { errors += "success" }
            override fun onCallBackError(errorMsg: String?, code: Int) { errors += "$code $errorMsg" }
        }
        HttpManager.userLogin("nobody-${System.nanoTime()}", "x", callback)
        await { errors.size == 1 }
        // The failure reaches onCallBackError with code -1; TestHost.start sets baseUrl back for
        // later tests.
        HttpManager.baseUrl = "http://127.0.0.1:9/"
        HttpManager.userLogin("nobody", "x", callback)
        await { errors.size == 2 }
        assertEquals("404 账号不存在", errors[0])
        assertTrue(errors[1], errors[1].startsWith("-1 "))
    }
}
