package com.minolin.tapsdk.storage

import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRPlacement
import com.minolin.tapsdk.utils.TapErrorCodes
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json

/** The placements the page has reported, by tag (filled from TRJSInterface). */
internal object PlacementStorage {
    private val json = Json { ignoreUnknownKeys = true }
    private val placements = ConcurrentHashMap<String, TRPlacement>()

    fun decode(placementJson: String): TRPlacement = json.decodeFromString(placementJson)

    fun add(placement: TRPlacement) {
        placement.tag?.let { placements[it] = placement }
    }

    fun remove(placement: TRPlacement) {
        placement.tag?.let { placements.remove(it) }
    }

    /** A tag the page has not reported comes back as a placement carrying an error. */
    fun getPlacementByTag(tag: String): TRPlacement = placements[tag] ?: TRPlacement(
        tag,
        TRError(TapErrorCodes.SERVICE_UNAVAILABLE.code, "Placement '$tag' is not available")
    )
}
