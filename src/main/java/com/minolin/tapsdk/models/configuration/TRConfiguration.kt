package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * How the page wants content presented: a webview section (full screen), a navigation bar (show 0:
 * full screen without one) and, for dialogs, the dialog's size in dp.
 */
@Serializable
data class TRConfiguration(
    val webview: JsonObject? = null,
    val navigationBar: NavigationBar? = null,
    val dimensions: DialogDimensions? = null,
) {
    @Serializable
    data class NavigationBar(val show: Int = 1)
}
