// Stand-in for React Native: starts the ReactHost and shows a plain root view that names the JavaScript component;
// the JavaScript UI itself is not part of this project.
package com.facebook.react

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.facebook.react.common.LifecycleState

open class ReactActivityDelegate(private val activity: Activity, val mainComponentName: String?) {
  private val host get() = (activity.application as ReactApplication).reactHost

  open fun onCreate(savedInstanceState: Bundle?) {
    host.start()
    activity.setContentView(TextView(activity).apply { text = mainComponentName })
  }

  open fun onResume() {
    host.currentReactContext?.lifecycleState = LifecycleState.RESUMED
  }

  open fun onPause() {
    host.currentReactContext?.lifecycleState = LifecycleState.BEFORE_RESUME
  }

  open fun onDestroy() {
    host.currentReactContext?.lifecycleState = LifecycleState.BEFORE_CREATE
  }
}
