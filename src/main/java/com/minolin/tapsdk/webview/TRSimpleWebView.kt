/*
 * Shows one web page, whose URL comes from the launching intent's data URI, beneath a toolbar
 * whose navigation icon closes the activity. The layout is built in code as a vertical
 * LinearLayout holding the toolbar and then the WebView. Because the client refuses link
 * navigation, the page loaded at creation stays the only one shown.
 */
package com.minolin.tapsdk.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.minolin.tapsdk.R

class TRSimpleWebView : Activity() {

    private fun setupToolbar(toolbar: Toolbar) {
        // The title is cleared so the toolbar shows only the navigation icon.
        toolbar.title = ""
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.navigation_icon)
        toolbar.setNavigationOnClickListener { finish() }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = Toolbar(this)
        setupToolbar(toolbar)

        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Blocks every further navigation inside the view
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return true
            }
        }
        // Loading through loadUrl does not go through shouldOverrideUrlLoading, so this first page
        // still loads even though the client refuses later navigation.
        webView.loadUrl(intent.data.toString())

        val rootLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
        // The toolbar is added first so it sits above the web view in the vertical layout.
        rootLayout.addView(toolbar)
        rootLayout.addView(webView)
        setContentView(rootLayout)
    }
}
