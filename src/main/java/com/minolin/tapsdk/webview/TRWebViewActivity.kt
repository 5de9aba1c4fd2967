package com.minolin.tapsdk.webview

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toolbar
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.R
import com.minolin.tapsdk.models.configuration.TRConfiguration
import kotlinx.serialization.json.Json

/**
 * Shows a placement's content full screen (MinoLin starts it for a configuration with a webview
 * section or a hidden navigation bar; extra "configuration" holds that JSON). A navigation bar
 * that is shown gets a toolbar whose icon closes the screen. While open, its WebView is the
 * orchestrator's surveyWebView.
 */
class TRWebViewActivity : Activity() {
    private var content: TRContentView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = intent.getStringExtra("configuration")
            ?.let { json.decodeFromString<TRConfiguration>(it) }
        val content = TRContentView(this) { finish() }
        val rootLayout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        if ((configuration?.navigationBar?.show ?: 0) != 0) {
            rootLayout.addView(Toolbar(this).apply {
                navigationIcon = getDrawable(R.drawable.navigation_icon)
                setNavigationOnClickListener { finish() }
            })
        }
        rootLayout.addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(rootLayout)
        MinoLin.orchestrator?.surveyWebView = content.webView
        this.content = content
    }

    override fun onDestroy() {
        content?.let {
            if (MinoLin.orchestrator?.surveyWebView === it.webView) MinoLin.orchestrator?.surveyWebView = null
            it.release()
        }
        super.onDestroy()
    }

    private companion object {
        val json = Json { ignoreUnknownKeys = true }
    }
}
