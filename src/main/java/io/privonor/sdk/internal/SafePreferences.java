/*
 * Wraps a SharedPreferences so each typed getter catches ClassCastException and falls back to the
 * given default. contains and getAll pass straight through.
 */
package io.privonor.sdk.internal;

import android.content.SharedPreferences;

import java.util.Map;

/**
 * Reads of a SharedPreferences that never throw on a type mismatch: a value stored under another
 * type reads as the default.
 */
final class SafePreferences {
    private final SharedPreferences prefs;

    SafePreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * No cast happens here, so nothing needs catching.
     */
    Map<String, ?> getAll() {
        return prefs.getAll();
    }

    String getString(String key, String defValue) {
        // SharedPreferences throws ClassCastException when the key holds another type; for
        // example, a string stored under the key makes this return defValue.
        try {
            // A missing key already returns defValue, so the catch only adds the mismatch case.
            return prefs.getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    int getInt(String key, int defValue) {
        try {
            return prefs.getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    long getLong(String key, long defValue) {
        try {
            return prefs.getLong(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    float getFloat(String key, float defValue) {
        try {
            return prefs.getFloat(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    boolean getBoolean(String key, boolean defValue) {
        try {
            return prefs.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }
}
