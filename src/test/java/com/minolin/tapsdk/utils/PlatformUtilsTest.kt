/*
 * Checks that devPlatform answers "react" when ReactNativeBridgeVersion can be loaded, and
 * "android" when a class loader hides that class.
 */
package com.minolin.tapsdk.utils

import com.minolin.tapsdk.ReactNativeBridgeVersion
import java.net.URLClassLoader
import org.junit.Assert.assertEquals
import org.junit.Test

class PlatformUtilsTest {
    @Test
    fun aNativeAppWithoutTheReactBridgeIsReportedAsAndroid() {
        assertEquals("react", PlatformUtils.devPlatform())

        // The SDK's classes and Kotlin's, without the React bridge's class, as in a native app
        val urls = listOf(PlatformUtils::class.java, Unit::class.java).map { it.protectionDomain.codeSource.location }
        // The parent is the platform loader, so only the SDK's and Kotlin's code locations are
        // visible, and PlatformUtils is loaded afresh from them.
        val nativeApp = object : URLClassLoader(urls.toTypedArray(), ClassLoader.getPlatformClassLoader()) {
            override fun findClass(name: String): Class<*> =
                if (name == ReactNativeBridgeVersion::class.java.name) throw ClassNotFoundException(name) else super.findClass(name)
        }
        val utils = nativeApp.loadClass(PlatformUtils::class.java.name)
        val devPlatform = utils.methods.first { it.name.startsWith("devPlatform") }
        // Reflection through the Kotlin object's INSTANCE is needed because the class from this
        // loader is a different type from the one the test was compiled against.
        assertEquals("android", devPlatform.invoke(utils.getField("INSTANCE").get(null)))
    }
}
