package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable

/** A placement the page reports as ready or unavailable; error is set when it cannot be shown. */
@Serializable
data class TRPlacement(val tag: String? = null, val error: TRError? = null)
