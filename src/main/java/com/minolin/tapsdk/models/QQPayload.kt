package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable

/** The quick-question data: the question asked in a placement and the user's answer. */
@Serializable
data class QQPayload(
    val placementTag: String? = null,
    val question: String? = null,
    val answer: String? = null,
)
