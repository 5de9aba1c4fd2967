/*
 * Gives React Native one native module, a new TapSdkModule made from the context React Native
 * passes in, and declares no JavaScript modules or view managers, so this package adds no views.
 */
package com.minolin.tapsdk

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** Registers [TapSdkModule] with React Native: `packages.add(TapSdkPackage())`. */
class TapSdkPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(TapSdkModule(reactContext))

    override fun createJSModules(): List<Class<out JavaScriptModule>> = emptyList()

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
