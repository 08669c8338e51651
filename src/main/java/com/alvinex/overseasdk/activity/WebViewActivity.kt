/*
 * Loads the URL from the "url" extra into a full-screen WebView. JavaScript is on only when the
 * "javascript" extra is true, and openUrl is what builds that intent.
 */
package com.alvinex.overseasdk.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * A web page in the SDK's own WebView (feedback, Facebook pages, PayPal).
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // A missing extra reads as false, so JavaScript stays off unless the caller asked for it.
        webView.settings.javaScriptEnabled = intent.getBooleanExtra(KEY_JAVASCRIPT, false)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(KEY_URL)!!)
    }

    companion object {
        private const val KEY_URL = "url"
        private const val KEY_JAVASCRIPT = "javascript"

        /** A payment page passes javaScriptEnabled, because it runs scripts. */
        @JvmStatic
        @JvmOverloads
        fun openUrl(context: Context?, url: String, javaScriptEnabled: Boolean = false) {
            // A null context makes this call do nothing.
            context?.startActivity(Intent(context, WebViewActivity::class.java)
                    .putExtra(KEY_URL, url)
                    .putExtra(KEY_JAVASCRIPT, javaScriptEnabled))
        }
    }
}
