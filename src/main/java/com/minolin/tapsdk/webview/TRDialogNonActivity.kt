package com.minolin.tapsdk.webview

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.view.ViewGroup
import android.view.Window
import com.minolin.tapsdk.MinoLin
import com.minolin.tapsdk.models.configuration.TRConfiguration

/**
 * Shows a placement's content in a dialog inside a parent activity, sized by the configuration of
 * the current orientation. While open, its WebView is the orchestrator's dialogWebView; [onClose]
 * runs once it has closed.
 */
class TRDialogNonActivity(private val onClose: () -> Unit) {
    fun startFauxActivity(
        parentActivity: Activity,
        portraitConfiguration: TRConfiguration?,
        landscapeConfiguration: TRConfiguration?
    ) {
        val landscape = parentActivity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val dimensions = (if (landscape) landscapeConfiguration else portraitConfiguration)?.dimensions
        val dialog = Dialog(parentActivity)
        val content = TRContentView(parentActivity) { dialog.dismiss() }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(content)
        dimensions?.let { content.setHeight(it.height) }
        dialog.window?.setLayout(
            dimensions?.width?.let { content.dp(it) } ?: ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setOnDismissListener {
            if (MinoLin.orchestrator?.dialogWebView === content.webView) MinoLin.orchestrator?.dialogWebView = null
            content.release()
            onClose()
        }
        MinoLin.orchestrator?.dialogWebView = content.webView
        dialog.show()
    }
}
