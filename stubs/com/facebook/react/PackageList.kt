// Stand-in for React Native: the autolinked packages; none are linked here.
package com.facebook.react

import android.app.Application

class PackageList(private val application: Application) {
  /**
   * Always empty, unlike React Native's autolinked list.
   */
  val packages: MutableList<ReactPackage> = ArrayList()
}
