package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable

/** An SDK error: a code (see TapErrorCodes; 0 for errors sent by the page) and its message. */
@Serializable
data class TRError(val code: Int, val message: String)
