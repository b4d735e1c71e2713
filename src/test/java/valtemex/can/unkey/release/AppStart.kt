/*
 * Launches the app's single launcher activity under Robolectric. It checks that the root names the
 * "main" component, that the React context is resumed with both native modules registered, and
 * that the release level is STABLE.
 */
package valtemex.can.unkey.release

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.ReactApplication
import com.facebook.react.common.LifecycleState
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.common.ReleaseLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts the app as the launcher does: job 1, and the README's start command. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
  @Test
  fun launcherStartsTheReactApp() {
    val app = RuntimeEnvironment.getApplication()
    // single() fails unless exactly one launcher activity is declared.
    val launch = app.packageManager.queryIntentActivities(
      Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
    ).single().activityInfo
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(launch.name) as Class<Activity>
    val controller = Robolectric.buildActivity(type, Intent().setClassName(app, launch.name)).setup()
    // ReactActivityDelegate here sets a TextView holding the main component name as the content
    // view.
    val root = (controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text
    val reactContext = (app as ReactApplication).reactHost.currentReactContext!!
    println("AppStart: ${launch.name} resumed, root \"$root\", native modules ${reactContext.modules.keys}")

    assertEquals("main", root)
    assertEquals(LifecycleState.RESUMED, reactContext.lifecycleState)
    assertTrue(reactContext.modules.keys.containsAll(listOf("UnkeyWidget", "UnkeyAutoMode")))
    // DefaultNewArchitectureEntryPoint.releaseLevel starts null, so this passes only once startup
    // assigns STABLE.
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    // Destroying the activity takes the React context out of RESUMED.
    controller.pause().stop().destroy()
  }
}
