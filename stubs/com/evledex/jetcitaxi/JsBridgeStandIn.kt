/*
 * STAND-IN for React Native's JavaScript runtime and native bridge, which cannot run on a JVM.
 * It is on the test class path only, for the tests and the example. It is the React context that
 * React Native would hand to DriverBackgroundPackage: a real ReactApplicationContext over the
 * Robolectric application, whose JavaScript event emitter records each (event name, map) instead
 * of sending it to JavaScript, and whose Arguments.createMap() answers React Native's own
 * JavaOnlyMap instead of the native WritableNativeMap. Close it after use.
 */
package com.evledex.jetcitaxi

import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.mockito.ArgumentCaptor
import org.mockito.Mockito

class JsBridgeStandIn(base: Context) : ReactApplicationContext(base), AutoCloseable {

    /** Each event that reached JavaScript, in order: (event name, map) */
    val events = mutableListOf<Pair<String, Any?>>()

    private val emitter = DeviceEventManagerModule.RCTDeviceEventEmitter { name, data -> events += name to data }

    private val maps = Mockito.mockStatic(Arguments::class.java).apply {
        `when`<WritableMap> { Arguments.createMap() }.thenAnswer { JavaOnlyMap() }
    }

    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(emitter)

    /** Calls a @ReactMethod as JavaScript would, and answers the value that its promise resolved. */
    fun resolved(method: (Promise) -> Unit): Any? {
        val promise = Mockito.mock(Promise::class.java)
        method(promise)
        val value = ArgumentCaptor.forClass(Any::class.java)
        Mockito.verify(promise).resolve(value.capture())
        return value.value
    }

    override fun close() = maps.close()
}
