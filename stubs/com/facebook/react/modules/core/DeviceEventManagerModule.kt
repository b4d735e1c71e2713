// Stand-in for React Native: the device event emitter, which keeps every event for the JavaScript side's stand-in.
package com.facebook.react.modules.core

class DeviceEventManagerModule {
  class RCTDeviceEventEmitter {
    val events = mutableListOf<Pair<String, Any?>>()

    fun emit(eventName: String, data: Any?) {
      events.add(eventName to data)
    }
  }
}
