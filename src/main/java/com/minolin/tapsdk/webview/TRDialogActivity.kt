package com.minolin.tapsdk.webview

import android.app.Activity
import android.os.Bundle
import com.minolin.tapsdk.models.configuration.TRConfiguration
import kotlinx.serialization.json.Json

/**
 * A see-through activity that shows a placement's content as a dialog when no parent activity was
 * given (extras "portraitConfiguration" and "landscapeConfiguration"), and finishes when it closes.
 */
class TRDialogActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TRDialogNonActivity { finish() }.startFauxActivity(
            this, configuration("portraitConfiguration"), configuration("landscapeConfiguration")
        )
    }

    private fun configuration(extra: String): TRConfiguration? =
        intent.getStringExtra(extra)?.let { json.decodeFromString<TRConfiguration>(it) }

    private companion object {
        val json = Json { ignoreUnknownKeys = true }
    }
}
