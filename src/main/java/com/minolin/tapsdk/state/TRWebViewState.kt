package com.minolin.tapsdk.state

/** What the page asks of the open content screen (see TRJSInterface). */
sealed class TRWebViewState {
    object CloseWebView : TRWebViewState()
    object ShowCloseButton : TRWebViewState()
    object ShowAbandonButton : TRWebViewState()
    data class UpdateWebViewDimensions(val height: Double) : TRWebViewState()
}
