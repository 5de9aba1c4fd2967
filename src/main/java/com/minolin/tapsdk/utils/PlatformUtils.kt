/*
 * Reports which cross-platform wrapper hosts the SDK and which version string to report with it.
 * devPlatform and devVersion check Unity first, then React, then fall back to Android. Both version
 * lookups read a static field by reflection and return the fallback "3.3.4" when the field is
 * missing, null or unreadable.
 */
package com.minolin.tapsdk.utils

import com.minolin.tapsdk.ReactNativeBridgeVersion

import java.lang.reflect.Field

/**
 * **Singleton object for identifying the platform the code is running on.**
 *
 * This singleton object provides methods to check if the platform stack is React or Unity.
 *
 * ### Usage:
 *
 * - `isReact()` - Checks if the platform stack is React.
 * - `isUnity()` - Checks if the platform stack is Unity.
 * - `reactBridgeVersion()` - Retrieves the version of the React Native bridge.
 * - `unityBridgeVersion()` - Retrieves the version of the Unity bridge.
 *
 * ### Notes:
 *
 * - Unity detection and the bridge versions use reflection.
 * - If the platform stack is neither React nor Unity, the native Android platform is assumed.
 */
internal object PlatformUtils {

    private const val TAG = "TRLog_Vers"

    /**
     * **Determines the current development platform.**
     *
     * This method identifies if the app is running on React, Unity, or native Android
     * and returns the corresponding platform name as a string.
     *
     * @return A string indicating the platform ("unity", "react", or "android")
     */
    internal fun devPlatform(): String = if (isUnity()) "unity" else if (isReact()) "react" else "android"

    /**
     * **Retrieves the version of the current bridge based on the detected platform.**
     *
     * @return The version of the bridge as a `String`.
     *
     * This method determines the current platform (Unity, React, or native Android)
     * and returns its respective bridge version. For native Android, it returns the
     * SDK version.
     */
    internal fun devVersion(): String = if (isUnity()) unityBridgeVersion() else if (isReact()) reactBridgeVersion() else "3.3.4"

    /**
     * Checks if the platform stack is React by referencing [ReactNativeBridgeVersion].
     *
     * @return `true` if the bridge's class is present, `false` otherwise
     */
    internal fun isReact(): Boolean {
        // Referencing the object forces its class to load; a missing class surfaces as
        // NoClassDefFoundError, so an app without the React bridge is not taken for React.
        try {
            ReactNativeBridgeVersion
        } catch (e: NoClassDefFoundError) {
            return false
        }
        return true
    }

    /**
     * Checks if the platform stack is Unity
     *
     * @return `true` if the platform stack is Unity, `false` otherwise
     */
    internal fun isUnity() = try {
        // Loads and initializes the class when it is present; only ClassNotFoundException maps to
        // false, and any other error propagates to the caller.
        Class.forName("com.unity3d.player.UnityPlayer")
        true // The class is present, likely running on Unity
    } catch (e: ClassNotFoundException) {
        // The class is not present, maybe in another platform stack
        false
    }

    /**
     * **Retrieves the version of the React Native bridge library.**
     *
     * This function accesses the `VERSION` field from the `ReactNativeBridgeVersion`
     * class using reflection. If unsuccessful, it returns a default version string.
     *
     * @return The version of the React Native bridge library as a `String`.
     */
    internal fun reactBridgeVersion(): String {
        return try {
            // javaClass gives the class of the object instance, and getField finds only a public
            // field named VERSION on it.
            val reactNativeBridgeVersion = ReactNativeBridgeVersion.javaClass
            val verField: Field = reactNativeBridgeVersion.getField("VERSION")
            verField.isAccessible = true

            // get(null) reads a static field. A null value falls back to "3.3.4", and a non-String
            // value throws ClassCastException, which the catch also turns into the fallback.
            verField.get(null)?.let { it as String } ?: "3.3.4"
        } catch (e: Exception) {
            // Shown only at DEBUG level; this includes NoSuchFieldException when VERSION is
            // absent.
            LogUtils.e(TAG, "reactBridgeVersion(): $e")
            "3.3.4"
        }
    }

    /**
     * **Retrieves the version of the Unity bridge library.**
     *
     * This function accesses the `TAP_UNITY_BRIDGE_VERSION` field from the
     * `com.minolin.ktunitybridge.BuildConfig` class using reflection.
     * If unsuccessful, it returns a default version string.
     *
     * @return The version of the Unity bridge library as a `String`.
     */
    internal fun unityBridgeVersion(): String {
        return try {
            // Outside a Unity build this throws ClassNotFoundException, which lands in the catch
            // and yields the fallback.
            val unityBuildConfig = Class.forName("com.minolin.ktunitybridge.BuildConfig")
            val verField: Field = unityBuildConfig.getField("TAP_UNITY_BRIDGE_VERSION")
            verField.isAccessible = true

            verField.get(null)?.let { it as String } ?: "3.3.4"
        } catch (e: Exception) {
            LogUtils.e(TAG, "unityBridgeVersion(): $e")
            "3.3.4"
        }
    }
}
