package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.Serializable

/** A dialog's size in dp; a missing width fills the screen's width. */
@Serializable
data class DialogDimensions(val width: Double? = null, val height: Double)
