// Stand-in for React Native: the new architecture's switches and release level.
package com.facebook.react.defaults

import i8.d_2

object DefaultNewArchitectureEntryPoint {
  var releaseLevel: d_2? = null
    private set

  /** Fabric is enabled. */
  fun a(): Boolean = true

  fun e(level: d_2) {
    releaseLevel = level
  }
}
