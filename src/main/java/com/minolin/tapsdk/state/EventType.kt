package com.minolin.tapsdk.state

/** The kind of event TROrchestrator.captureSdkEvent sends to the page, by ordinal. */
enum class EventType { sdk }
