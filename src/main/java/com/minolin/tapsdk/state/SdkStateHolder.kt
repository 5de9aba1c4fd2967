package com.minolin.tapsdk.state

/** The SDK state, shared by MinoLin and its TROrchestrator, which both read and set it. */
class SdkStateHolder {
    @Volatile
    var state: SdkState = SdkState.not_started_yet
}
