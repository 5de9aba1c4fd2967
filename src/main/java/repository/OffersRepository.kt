/*
 * Fetches the backend's campaigns and posts session events over blocking HttpURLConnection
 * requests, and keeps two string sets of app ids in private shared preferences. loadOffers decodes
 * the campaign list, drops apps stored by blockApps and flags apps stored by waitForInstall, so
 * both stored sets take effect on the next load. Every request first needs the SDK's base address;
 * if it is missing, or the status is not 2xx, the request throws IOException.
 */
package repository

import android.content.Context
import core.AppsPrizeSdk
import events.SessionEvent
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import q0.AppCampaignsData

/**
 * The offers of the AppsPrize backend at the SDK's base address (GET `campaigns`, POST `session`),
 * less the apps blocked here; remembers the campaigns waiting for their app's install.
 * Network calls block: run them off the main thread.
 */
class OffersRepository internal constructor(private val context: Context) {

    private val prefs = context.getSharedPreferences("appsprize", Context.MODE_PRIVATE)
    /**
     * Unknown JSON keys are skipped, so extra backend fields do not fail decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun loadOffers(): AppCampaignsData {
        val data = json.decodeFromString<AppCampaignsData>(request("GET", "campaigns", null))
        val blocked = stored(KEY_BLOCKED)
        val waiting = stored(KEY_WAITING)
        // A null campaign list stays null; blocked apps are removed before waiting ones are
        // flagged.
        data.campaigns = data.campaigns
            ?.filter { it.appId !in blocked }
            ?.onEach { if (it.appId in waiting) it.waitingInstall = true }
        return data
    }

    fun sendSessionEvent(event: SessionEvent, appId: String?) {
        val body = buildJsonObject {
            // The enum name is lowercased, so OPENED is sent as "opened"; a null appId is sent as
            // JSON null.
            put("event", event.name.lowercase())
            put("app_id", appId)
        }
        request("POST", "session", body.toString())
    }

    fun blockApps(appIds: List<String>) = add(KEY_BLOCKED, appIds)

    fun waitForInstall(appId: String) = add(KEY_WAITING, listOf(appId))

    /**
     * Serializes the read-modify-write of the stored set within this instance, so two concurrent
     * adds cannot lose each other's ids; duplicate ids merge in the set.
     */
    @Synchronized
    private fun add(key: String, appIds: List<String>) {
        prefs.edit().putStringSet(key, stored(key) + appIds).apply()
    }

    /**
     * A missing key gives an empty set.
     */
    private fun stored(key: String): Set<String> = prefs.getStringSet(key, null).orEmpty().toSet()

    private fun request(method: String, path: String, body: String?): String {
        val base = AppsPrizeSdk.baseUrl(context) ?: throw IOException("AppsPrize backend address not set")
        // Trailing slashes are trimmed, so a base ending in "/" and the path "campaigns" join with
        // exactly one slash.
        val connection = URL(base.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // Any status outside 200..299 throws, so callers never decode an error body.
            if (connection.responseCode !in 200..299) {
                throw IOException("AppsPrize backend: HTTP ${connection.responseCode} for $method $path")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // The connection is dropped on both success and failure.
            connection.disconnect()
        }
    }

    private companion object {
        const val KEY_BLOCKED = "blocked_apps"
        const val KEY_WAITING = "waiting_install_apps"
        const val TIMEOUT_MS = 15_000
    }
}
