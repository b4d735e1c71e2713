/*
 * Gives the React host both native modules; the host calls createNativeModules with its context,
 * and JavaScript then reaches each module by the name it reports.
 */
package tiles

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import valtemex.can.unkey.release.UnkeyAutoModeModule
import valtemex.can.unkey.release.UnkeyWidgetModule

/**
 * Registers the widget and auto-mode native modules with the React host.
 */
class TilesPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(UnkeyWidgetModule(reactContext), UnkeyAutoModeModule(reactContext))
}
