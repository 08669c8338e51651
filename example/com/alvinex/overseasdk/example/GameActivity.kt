/*
 * Hosts the SDK the way a game would. onCreate points HttpManager at the server address from the
 * intent, initialises the SDK, registers listeners that print each login, pay and share outcome,
 * and then starts login. The resume and activity-result callbacks are passed on to the SDK.
 * baseUrl is set before any SDK call, and the listeners before login(this), so that the login's
 * outcome has a listener to reach.
 */
package com.alvinex.overseasdk.example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.alvinex.overseasdk.OverseaSdk
import com.alvinex.overseasdk.http.bean.LoginResult
import com.alvinex.overseasdk.http.callback.OverseaPayListener
import com.alvinex.overseasdk.http.callback.OverseaUserListener
import com.alvinex.overseasdk.http.engine.HttpManager
import com.alvinex.overseasdk.share.FacebookShareResult
import com.alvinex.overseasdk.share.OverseaShareListener
import com.alvinex.overseasdk.share.ShareType

/**
 * An example game Activity that hosts the SDK: it does the host's part and no more. A real game calls
 * sdkInitialize from its Application; this one has none, so it calls it here, pointed at the server
 * address it is started with.
 */
class GameActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extra, the elvis keeps HttpManager's current baseUrl, so the activity still runs
        // when started without a server address.
        HttpManager.baseUrl = intent.getStringExtra(EXTRA_SERVER_URL) ?: HttpManager.baseUrl
        OverseaSdk.sdkInitialize(application, GAME_ID)
        OverseaSdk.onCreate(this)
        OverseaSdk.setUserListener(object : OverseaUserListener {
            override fun loginSuccess(loginResult: LoginResult.DataBean) = println("game: login success $loginResult")
            override fun loginFail(errorMsg: String?) = println("game: login failed: $errorMsg")
            override fun logout() = println("game: logged out")
        })
        OverseaSdk.setPayListener(object : OverseaPayListener {
            override fun payFail(errorMsg: String?) = println("game: pay failed: $errorMsg")
            override fun paySuccess() = println("game: paid")
        })
        OverseaSdk.setShareListener(object : OverseaShareListener {
            override fun shareSuccess(type: ShareType, result: FacebookShareResult) = println("game: shared to $type: $result")
            override fun shareCancel() = println("game: share cancelled")
            override fun shareError(message: String?) = println("game: share failed: $message")
        })
        // Login comes last; RunExample picks up the Activity started here through
        // nextStartedActivity.
        OverseaSdk.login(this)
    }

    override fun onResume() {
        super.onResume()
        // Every resume is passed on, not only the first one.
        OverseaSdk.onResume()
    }

    /**
     * Mirrors the deprecation of the overridden Activity method, so the override compiles without
     * a warning.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded whatever its requestCode, after the platform's own handling in
        // super.
        OverseaSdk.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * The game id passed to sdkInitialize.
         */
        const val GAME_ID = "10001"
        /**
         * Intent extra key, read in onCreate and set by RunExample.
         */
        const val EXTRA_SERVER_URL = "server_url"
    }
}
