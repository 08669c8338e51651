/*
 * Shows an HTML form passed in the "form" extra. The WebView and a centred loading text share a
 * FrameLayout, and the text is hidden once the page has finished loading. open is the only code
 * shown that sets that extra, since the key is private.
 */
package com.alvinex.overseasdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alvinex.overseasdk.utils.ResourceUtils

/**
 * An HTML form (Alipay's) in a WebView, under a loading text until the page has loaded.
 */
class TextLoadingWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val loadingText = TextView(this)
        loadingText.setText(ResourceUtils.getStringIdByName("com_jiuzhou_overseasdk_loading_text"))
        loadingText.gravity = Gravity.CENTER
        val webView = WebView(this)
        // JavaScript is enabled for every form loaded here.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // GONE rather than INVISIBLE, so the text takes no layout space and the WebView is
                // left showing.
                loadingText.visibility = View.GONE
            }
        }
        val content = FrameLayout(this)
        content.addView(webView)
        // Added after the WebView, so it is drawn on top of it until onPageFinished hides it.
        content.addView(loadingText)
        setContentView(content)
        // The form is loaded as data with a null base URL; !! throws if the activity was started
        // without the extra.
        webView.loadDataWithBaseURL(null, intent.getStringExtra(KEY_FORM)!!, "text/html", "utf-8", null)
    }

    companion object {
        private const val KEY_FORM = "form"

        @JvmStatic
        fun open(activity: Activity, form: String) {
            activity.startActivity(Intent(activity, TextLoadingWebViewActivity::class.java).putExtra(KEY_FORM, form))
        }
    }
}
