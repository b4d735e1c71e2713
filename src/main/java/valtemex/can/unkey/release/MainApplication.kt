/*
 * Starts React Native when the process starts. It sets the release level, loads React Native and
 * notifies ApplicationLifecycleDispatcher, in that order. Configuration changes are passed on to
 * that dispatcher. The React host is built lazily from the autolinked packages plus TilesPackage.
 */
package valtemex.can.unkey.release

import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

import android.app.Application
import android.content.Context
import android.content.res.Configuration

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

import com.facebook.react.common.ReleaseLevel

import tiles.TilesPackage

class MainApplication : Application(), ReactApplication {

  /**
   * Created on first access, not during onCreate.
   */
  override val reactHost: ReactHost by lazy { createReactHost(applicationContext) }

  override fun onCreate() {
    super.onCreate()
    // valueOf("STABLE") yields ReleaseLevel.STABLE. The catch falls back to STABLE if the name
    // matches no constant. Either way, the level is set before loadReactNative runs on the next
    // statement.
    DefaultNewArchitectureEntryPoint.releaseLevel =
      try {
        ReleaseLevel.valueOf("stable".uppercase())
      } catch (e: IllegalArgumentException) {
        ReleaseLevel.STABLE
      }
    ReactNativeApplicationEntryPoint.loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
      super.onConfigurationChanged(newConfig)
      // Forwards every configuration change to ApplicationLifecycleDispatcher after the platform has
      // handled it.
      ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }

  /**
   * PackageList supplies the autolinked packages. TilesPackage is appended to that list here, so
   * the host registers its modules together with them.
   */
  private fun createReactHost(context: Context): ReactHost {
    return ExpoReactHostFactory.getDefaultReactHost(
            context,
            PackageList(this).packages.apply {
              add(TilesPackage())
            },
        )

  }
}
