package com.minolin.tapsdk.storage

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The SDK feature toggles the page sends (onSetSdkToggles), a JSON array such as
 * [{"name":"retry_last_callback_on_restart","enabled":true}]. A toggle never sent is off.
 */
internal object SdkFeatureToggleStorage {
    @Serializable
    data class SdkFeatureToggle(val name: String, val enabled: Boolean)

    private val json = Json { ignoreUnknownKeys = true }
    private val toggles = ConcurrentHashMap<String, Boolean>()

    fun decode(message: String): List<SdkFeatureToggle> = json.decodeFromString(message)

    fun update(toggle: SdkFeatureToggle) {
        toggles[toggle.name] = toggle.enabled
    }

    fun isEnabled(name: String): Boolean = toggles[name] ?: false
}
