package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable

/** Sent by the page with onAppInitialized: the user it runs for and the log level to use. */
@Serializable
data class TRInitPayload(val userIdentifier: String? = null, val logLevel: Int? = null)
