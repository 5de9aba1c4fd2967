package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable

/** The page's quick_questions message; only its payload reaches TRQQDataCallback. */
@Serializable
data class QuickQuestion(val type: String, val payload: QQPayload)
