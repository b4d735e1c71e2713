// Stand-in for Expo: the ReactHost factory.
package Cc

import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object h_2 {
  fun b(context: Context, packages: List<ReactPackage>): ReactHost = ReactHost(context, packages)
}
