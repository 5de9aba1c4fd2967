package io.privonor.sdk.internal;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import common.NetworkException;

/**
 * Receives the answer of one backend request, by its kind (JSON object, JSON array, text, bytes) or
 * its error. The defaults log it; a caller overrides the kinds it expects.
 */
abstract class BackendCallback {
    private static final String TAG = "PrivonorBackend";

    final Context context;

    BackendCallback(Context context) {
        this.context = context;
    }

    void onStringResponse(String s) {
        Logger.verbose(TAG, "answer: " + s);
    }

    void onJsonResponse(JSONObject jsonObject) {
        Logger.verbose(TAG, "answer: " + jsonObject);
    }

    void onJsonArrayResponse(JSONArray jsonArray) {
        Logger.verbose(TAG, "answer: " + jsonArray);
    }

    void onBinaryResponse(byte[] bytes) {
        Logger.verbose(TAG, "answer: " + bytes.length + " bytes");
    }

    void onError(NetworkException error) {
        Logger.warnException(TAG, "backend request failed", error);
    }
}
