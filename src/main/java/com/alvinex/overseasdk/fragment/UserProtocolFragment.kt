/*
 * Shows a web page, whose address arrives in the fragment arguments under KEY_URL, inside a dialog
 * layout with a back icon, a progress bar, and a failure view with a reload button. The chrome
 * client drives the progress bar and hides the failure view while a load is running, and the web
 * client reveals it on a main-frame error. The back icon returns to the login or register screen
 * named under KEY_SOURCE. When the fragment becomes visible again, it loads the same address once
 * more.
 */
package com.alvinex.overseasdk.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import com.alvinex.overseasdk.OverseaActivity
import com.alvinex.overseasdk.utils.ResourceUtils

/**
 * 功能：显示用户协议
 */
class UserProtocolFragment : BaseFragment() {

    /**
     * KEY_URL holds the page address, and KEY_SOURCE holds the simple class name of the screen
     * that the back icon returns to.
     */
    companion object {
        const val KEY_URL = "url"
        const val KEY_SOURCE = "source"
    }

    private lateinit var ivBack: ImageView

    private lateinit var wvUserProtocol: WebView
    private lateinit var pbLoading: ProgressBar
    private lateinit var loadFailLayout: View
    private lateinit var btnReload: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(ResourceUtils.getLayoutIdByName("com_jiuzhou_overseasdk_user_protocl_dialog"),container,false)
        ivBack = rootView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_user_protocol_dialog_back_iv"))
        wvUserProtocol =rootView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_user_protocol_dialog_web_view"))
        pbLoading = rootView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_user_protocol_dialog_progress_bar"))
        loadFailLayout = rootView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_user_protocol_dialog_load_fail_layout"))
        btnReload =  rootView.findViewById(ResourceUtils.getIdByName("com_jiuzhou_overseasdk_user_protocol_dialog_reload_btn"))
        // Fully transparent, so the dialog's background shows behind the page.
        wvUserProtocol.setBackgroundColor(Color.TRANSPARENT)
        // If KEY_URL is missing from the arguments, the default given here is used.
        val url = arguments?.getString(KEY_URL,"")
        wvUserProtocol.loadUrl(url)
        wvUserProtocol.webChromeClient = object : WebChromeClient(){
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress from 1 to 99 means a load is running; for example, 40 shows the bar and
                // clears any earlier failure view, 100 hides the bar, and 0 changes nothing.
                if(1 <= newProgress && 99>= newProgress) {
                    loadFailLayout.visibility = View.GONE
                    pbLoading.visibility = View.VISIBLE
                }else if(newProgress == 100){
                    pbLoading.visibility = View.GONE
                }
            }
        }
        wvUserProtocol.webViewClient = object : WebViewClient() {
            // An error of the page itself shows the failure view; one of a resource inside it (an
            // image, say) leaves the page showing. The view is hidden again only when a later load
            // reports progress between 1 and 99.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                if (request?.isForMainFrame == true) loadFailLayout.visibility = View.VISIBLE
            }
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The listeners are attached here, after onCreateView has assigned the views they use.
        ivBack.setOnClickListener {
            //对于去不同的页面需要进行区分
            val source = arguments?.getString(KEY_SOURCE,"")
            // The source is compared with simple class names, so "LoginFragment" opens the login
            // screen; any other value, or none, makes the back icon do nothing.
            if(source == LoginFragment::class.java.simpleName){
                mActivity?.toLoginFragment()
            }else if(source == RegisterFragment::class.java.simpleName){
                mActivity?.toRegisterFragment()
            }
        }
        btnReload.setOnClickListener {
            // This reloads whatever page the view currently holds, without reading KEY_URL again.
            wvUserProtocol.reload()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment switched by hide and show keeps its view, so this loads the address again
        // each time the fragment becomes visible; becoming hidden does nothing.
        if(!hidden){
            val url = arguments?.getString(KEY_URL,"")
            wvUserProtocol.loadUrl(url)
        }
    }


}
