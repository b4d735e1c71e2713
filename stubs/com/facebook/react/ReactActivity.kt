// Stand-in for React Native: the activity that hosts the React root, through its ReactActivityDelegate.
package com.facebook.react

import android.app.Activity
import android.os.Bundle

/**
 * Extends plain Activity, unlike React Native's AppCompatActivity-based class, and forwards only
 * four lifecycle calls.
 */
abstract class ReactActivity : Activity() {
  private lateinit var delegate: ReactActivityDelegate

  protected abstract fun createReactActivityDelegate(): ReactActivityDelegate

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    delegate = createReactActivityDelegate()
    delegate.onCreate(savedInstanceState)
  }

  override fun onResume() {
    super.onResume()
    delegate.onResume()
  }

  override fun onPause() {
    delegate.onPause()
    super.onPause()
  }

  override fun onDestroy() {
    delegate.onDestroy()
    super.onDestroy()
  }

  /** The default back press; no JavaScript here takes it first. */
  open fun invokeDefaultOnBackPressed() {
    super.onBackPressed()
  }

  @Deprecated("Deprecated in Android")
  override fun onBackPressed() = invokeDefaultOnBackPressed()
}
