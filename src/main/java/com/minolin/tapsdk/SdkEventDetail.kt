package com.minolin.tapsdk

/** What TROrchestrator.captureSdkEvent reports to the page: a message and the class it came from. */
data class SdkEventDetail(val message: String, val className: String)
