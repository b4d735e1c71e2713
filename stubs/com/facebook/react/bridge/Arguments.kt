// Stand-in for React Native: maps and arrays passed to JavaScript, read back as a plain map and list.
package com.facebook.react.bridge

class WritableMap : LinkedHashMap<String, Any?>() {
  fun putString(key: String, value: String?) {
    put(key, value)
  }
}

class WritableArray : ArrayList<Any?>() {
  fun pushMap(map: WritableMap?) {
    add(map)
  }
}

object Arguments {
  fun createMap() = WritableMap()
  fun createArray() = WritableArray()
}
