/*
 * Runs the app's single React Native screen. It registers the Expo splash screen, then hosts the
 * root component "main" through a default delegate wrapped by ReactActivityDelegateWrapper. On API
 * 30 and lower, the back action sends the task to the back.
 */
package valtemex.can.unkey.release

import expo.modules.ReactActivityDelegateWrapper

import expo.modules.splashscreen.SplashScreenManager

import android.os.Build
import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

class MainActivity : ReactActivity() {

  protected fun getMainComponentName(): String = "main"

	override fun onCreate(savedInstanceState: Bundle?) {
		// The splash screen is registered before super.onCreate runs. super.onCreate receives null
		// in place of savedInstanceState, so the base class gets no saved state to restore.
		SplashScreenManager.registerOnActivity(this)
		super.onCreate(null)
	}

	public override fun invokeDefaultOnBackPressed() {
		// On SDK 30 and below the task is moved to the back first, and super.invokeDefaultOnBackPressed()
		// runs only if that move fails.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
			if (!moveTaskToBack(false)) {
				super.invokeDefaultOnBackPressed()
			}
		} else {
			super.invokeDefaultOnBackPressed()
		}
  }

    /**
     * The fabricEnabled flag from DefaultNewArchitectureEntryPoint is handed to the inner delegate
     * unchanged.
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
        ReactActivityDelegateWrapper(
            this,
            true,
            object : DefaultReactActivityDelegate(this, getMainComponentName(), DefaultNewArchitectureEntryPoint.fabricEnabled) {}
        )
}
