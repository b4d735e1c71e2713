// Stand-in for Expo: the splash-screen registration; there is no splash screen here.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  fun registerOnActivity(mainActivity: Activity) {}
}
