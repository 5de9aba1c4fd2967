/*
 * Gives React Native one native module, a new DeviceInfoModule made from the context React Native
 * passes in, and declares no JavaScript modules or view managers, so this package adds no views.
 */
package com.garnetia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** Registers [DeviceInfoModule] with React Native: `packages.add(DeviceInfoPackage())`. */
class DeviceInfoPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(DeviceInfoModule(reactContext))

    override fun createJSModules(): List<Class<out JavaScriptModule>> = emptyList()

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
