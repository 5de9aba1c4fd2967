package com.minolin.tapsdk.callback

import com.minolin.tapsdk.models.TRError

/** Receives every SDK error: initialization, placement, network and page errors. */
fun interface TRErrorCallback {
    fun onMinoLinDidError(trError: TRError)
}
