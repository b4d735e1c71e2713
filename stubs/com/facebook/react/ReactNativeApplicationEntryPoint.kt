// Stand-in for React Native: loading React Native; the JVM here has no native libraries to load.
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
  fun loadReactNative(context: Context) {}
}
