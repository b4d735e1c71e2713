// Stand-in for React Native: the host that makes the React context and the packages' native modules.
package com.facebook.react

import android.content.Context
import com.facebook.react.bridge.ReactApplicationContext

class ReactHost(private val context: Context, private val packages: List<ReactPackage>) {
  var currentReactContext: ReactApplicationContext? = null
    private set

  /**
   * Synchronous here; React Native's start is asynchronous and loads the bundle.
   */
  fun start() {
    if (currentReactContext != null) return
    val reactContext = ReactApplicationContext(context)
    for (module in packages.flatMap { it.createNativeModules(reactContext) }) {
      reactContext.modules[module.getName()] = module
      module.initialize()
    }
    currentReactContext = reactContext
  }
}
