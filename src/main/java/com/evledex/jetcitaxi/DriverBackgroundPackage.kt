/*
 * Hands React Native exactly one native module, a DriverBackgroundModule over the given context,
 * and no view managers. The tests take that single module out through createNativeModules.
 */
package com.evledex.jetcitaxi

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** Registers DriverBackgroundModule in the app's list of React Native packages. */
class DriverBackgroundPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(DriverBackgroundModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
