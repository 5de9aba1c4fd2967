package com.minolin.tapsdk.storage

import android.content.Context

/**
 * Reads the flags the app sets through TapSdkModule.putBoolean(name, value), which writes the
 * value under its name in a preferences file of the same name.
 */
internal object PreferenceManager {
    private const val USE_HOTH_LEGACY_PREFS = "useHothLegacyPrefs"

    fun getUseHothLegacyPrefs(context: Context): Boolean =
        context.getSharedPreferences(USE_HOTH_LEGACY_PREFS, Context.MODE_PRIVATE)
            .getBoolean(USE_HOTH_LEGACY_PREFS, false)
}
