// Stand-in for React Native: the React context: lifecycle state, native modules by name, JavaScript modules.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DeviceEventManagerModule

class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  var lifecycleState = LifecycleState.BEFORE_CREATE
  val modules = LinkedHashMap<String, NativeModule>()
  private val eventEmitter = DeviceEventManagerModule.RCTDeviceEventEmitter()

  fun getNativeModule(name: String): NativeModule? = modules[name]

  /**
   * Always the one emitter; other classes throw ClassCastException, unlike React Native.
   */
  fun <T> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(eventEmitter)
}
