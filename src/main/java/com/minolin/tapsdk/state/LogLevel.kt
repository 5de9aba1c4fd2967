package com.minolin.tapsdk.state

/** Log levels; the page names them by ordinal (TRInitPayload.logLevel, captureSdkEvent). */
enum class LogLevel { DEBUG, INFO, WARNING, ERROR }
