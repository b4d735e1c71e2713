// Stand-in for Expo: the splash-screen registration; there is no splash screen here.
package Le

import android.app.Activity

class d_2 private constructor() {
  fun k(activity: Activity) {}

  companion object {
    @JvmField val a = d_2()
  }
}
