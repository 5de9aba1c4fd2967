package com.minolin.tapsdk

/**
 * Options of MinoLin.initialize. With user attributes the page starts in manual-init mode and asks
 * for them (onReadyToInitialize) before it initializes.
 */
data class TapInitOptions(
    val userAttributes: Map<String, Any?>? = null,
    val clearPreviousAttributes: Boolean? = false,
)
