package com.minolin.tapsdk

/** The version of this React Native bridge (TapSdkModule), read by PlatformUtils by reflection. */
object ReactNativeBridgeVersion {
    const val VERSION = "3.3.4"
}
