// Stand-in for React Native: the new architecture's switches and release level.
package com.facebook.react.defaults

import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  var releaseLevel: ReleaseLevel? = null

  /** Fabric is enabled. */
  val fabricEnabled: Boolean = true
}
