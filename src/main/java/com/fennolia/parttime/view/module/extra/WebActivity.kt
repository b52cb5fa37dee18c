/*
 * Shows a web page in a screen with a back button and a toolbar title, both page address and title
 * taken from the launching intent. init stores the extras, initView sets up the toolbar and the
 * WebView's settings and clients, and initData loads the stored address.
 */
package com.fennolia.parttime.view.module.extra

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.fennolia.parttime.R
import com.fennolia.parttime.base.BaseActivity

class WebActivity: BaseActivity() {

    private val mWeb by lazy {
        findViewById<WebView>(R.id.web)
    }

    private var web: String = ""

    private val mToolbarBack by lazy {
        findViewById<ImageView>(R.id.toolbar_back)
    }

    private val mToolbarTitle by lazy {
        findViewById<TextView>(R.id.toolbar_title)
    }

    private var title: String = ""

    override fun setLayoutResourceID() = R.layout.activity_web

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // Without an EXTRA_TITLE extra the fixed default title is used.
        title = intent.getStringExtra("EXTRA_TITLE") ?: "技巧"
        // A missing EXTRA_WEB leaves the address empty.
        web = intent.getStringExtra("EXTRA_WEB") ?: ""
    }

    override fun initView() {
        mToolbarTitle.text = title
        mToolbarBack.setOnClickListener { finish() }

        val webSettings = mWeb.settings
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setJavaScriptEnabled(true) // 支持js
        webSettings.setSupportZoom(false) // 不支持缩放
        // Built-in zoom controls are on but hidden, while setSupportZoom(false) keeps zooming off.
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.setUseWideViewPort(true) //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true) // 缩放至屏幕的大小
        webSettings.setAppCacheEnabled(true)
        webSettings.domStorageEnabled = true  //开启dom缓存
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWeb.webViewClient = WebViewClient()
        // Permission requests from pages go through PermissionWebChromeClient, which grants them
        // only to pages from the app's own web server.
        mWeb.webChromeClient = PermissionWebChromeClient()
    }

    override fun initData() {
        super.initData()
        // An empty address from a missing extra is passed to loadUrl as it is.
        mWeb.loadUrl(web)
    }
}
