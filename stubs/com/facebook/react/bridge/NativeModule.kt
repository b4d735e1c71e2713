// Stand-in for React Native: native modules, as JavaScript reaches them.
package com.facebook.react.bridge

interface NativeModule {
  fun getName(): String
  fun initialize()
  fun invalidate()
}

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule {
  override fun initialize() {}
  override fun invalidate() {}
}

@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

/**
 * React Native's Promise declares more reject overloads.
 */
interface Promise {
  fun resolve(value: Any?)
  fun reject(code: String, throwable: Throwable?)
  fun reject(code: String, message: String?)
}
