package com.minolin.tapsdk.webview

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.R
import com.minolin.tapsdk.state.TRWebViewState

/**
 * The content screen of TRWebViewActivity, TRDialogActivity and TRDialogNonActivity: a WebView that
 * answers the orchestrator page's pending window request (the page then shows the placement's
 * content in it), and the close and abandon buttons the page reveals. While it is open it follows
 * TRWebViewState: close, close button, abandon button, height.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
internal class TRContentView(context: Context, private val onClose: () -> Unit) : FrameLayout(context) {
    val webView = WebView(context)
    internal val closeButton = button(R.string.tr_close, Gravity.TOP or Gravity.END)
    internal val abandonButton = button(R.string.tr_abandon, Gravity.TOP or Gravity.START)

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        addView(webView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        MinoLin.childWebViewMessage()?.let { message ->
            (message.obj as WebView.WebViewTransport).webView = webView
            message.sendToTarget()
            MinoLin.orchestrator?.webViewMessage = null
        }
        MinoLin.setOrchestratorWebViewCallback { state ->
            when (state) {
                TRWebViewState.CloseWebView -> onClose()
                TRWebViewState.ShowCloseButton -> closeButton.visibility = VISIBLE
                TRWebViewState.ShowAbandonButton -> abandonButton.visibility = VISIBLE
                is TRWebViewState.UpdateWebViewDimensions -> setHeight(state.height)
            }
        }
    }

    fun dp(value: Double): Int = (value * resources.displayMetrics.density).toInt()

    fun setHeight(heightDp: Double) {
        webView.layoutParams = webView.layoutParams.apply { height = dp(heightDp) }
    }

    /** Stops following the page and frees the WebView, once the screen has closed. */
    fun release() {
        MinoLin.setOrchestratorWebViewCallback(null)
        webView.destroy()
    }

    private fun button(text: Int, gravity: Int) = Button(context).also {
        it.setText(text)
        it.visibility = GONE
        it.setOnClickListener { onClose() }
        addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity))
    }
}
