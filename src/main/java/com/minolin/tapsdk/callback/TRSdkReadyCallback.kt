package com.minolin.tapsdk.callback

/** Called once the orchestrator page has reported that the SDK is initialized. */
fun interface TRSdkReadyCallback {
    fun onMinoLinSdkReady()
}
