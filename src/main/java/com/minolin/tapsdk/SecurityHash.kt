package com.minolin.tapsdk

import kotlinx.serialization.Serializable

/** A security hash the page stores for a placement; kept in MinoLin.securityHashes by tag. */
@Serializable
data class SecurityHash(val placementTag: String? = null, val hash: String? = null)
