/*
 * Exercises the native modules, widgets, tile and auto-mode service under Robolectric. JUnit makes
 * a new instance per test, so each test gets a new MainActivity whose setup starts the React host.
 * Tests call module methods with a Recorded promise and read what it settled to at once. Delayed
 * work runs only when idle advances the paused main looper, and results are read from shadows of
 * the widget manager, notifications, started activities and services, and Bluetooth devices.
 */
package valtemex.can.unkey.release

import android.Manifest
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Looper
import android.widget.TextView
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class JobsTest {
  /** What a module call resolves, or "rejected CODE". */
  class Recorded : Promise {
    /**
     * "pending" tells a promise that never settled apart from one resolved with null.
     */
    var result: Any? = "pending"
    override fun resolve(value: Any?) { result = value }
    override fun reject(code: String, throwable: Throwable?) { result = "rejected $code" }
    override fun reject(code: String, message: String?) { result = "rejected $code" }
  }

  private val app = RuntimeEnvironment.getApplication()
  private val adapter = BluetoothAdapter.getDefaultAdapter()
  /**
   * setup() runs create, start and resume, and create starts the React host, so this field must
   * precede react, which reads the host's context.
   */
  private val activity: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val react: ReactApplicationContext = (app as ReactApplication).reactHost.currentReactContext!!
  private val widgetModule = react.getNativeModule("UnkeyWidget") as UnkeyWidgetModule
  private val autoMode = react.getNativeModule("UnkeyAutoMode") as UnkeyAutoModeModule

  @After
  fun end() {
    activity.pause().stop().destroy()
  }

  /**
   * The result is read right after the call, so anything resolved later still shows "pending".
   */
  private fun call(block: (Promise) -> Unit) = Recorded().also(block).result

  /**
   * Runs the main-looper tasks that fall due within ms of simulated time.
   */
  private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

  private fun grantConnect() = shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)

  private val widgets = shadowOf(AppWidgetManager.getInstance(app))

  private fun text(widgetId: Int, viewId: Int) = widgets.getViewFor(widgetId).findViewById<TextView>(viewId)!!.text.toString()

  /** A tap on the widget, delivered to the command receiver. */
  private fun tap(widgetId: Int) {
    widgets.getViewFor(widgetId).performClick()
    // The click sends the PendingIntent broadcast, and idling delivers it to the receiver.
    idle(0)
  }

  /**
   * Takes the next started activity off the queue; this is null when none was started.
   */
  private fun startedControl() = shadowOf(app).nextStartedActivity?.getStringExtra("control")

  private fun events() = react.getJSModule(RCTDeviceEventEmitter::class.java).events

  @Test
  fun backPressFinishesTheActivity() {
    activity.get().onBackPressed()
    assertTrue(activity.get().isFinishing)
  }

  @Test
  fun widgetDeviceIsStoredTrimmedAndClearedWhenBlank() {
    // The stored id is trimmed but keeps its case; only the service uppercases it.
    assertEquals(true, call { autoMode.setWidgetDevice(" aa:BB:01 ", it) })
    assertEquals("aa:BB:01", call { autoMode.getStoredDeviceId(it) })
    for (blank in listOf(" ", "", null)) {
      // A value is set first so that each blank form is seen clearing it.
      autoMode.setWidgetDevice("AA", Recorded())
      autoMode.setWidgetDevice(blank, Recorded())
      assertNull(call { autoMode.getStoredDeviceId(it) })
    }
  }

  @Test
  fun autoModeRunsTheServiceInTheForegroundWithGatt() {
    grantConnect()
    // The spaced lowercase id reaches the GATT connection as "AA:BB:CC:DD:EE:01", which is how it
    // is found below.
    assertEquals(true, call { autoMode.start(" aa:bb:cc:dd:ee:01 ", it) })
    val service = Robolectric.buildService(UnkeyAutoModeForegroundService::class.java, shadowOf(app).nextStartedService)
      .create().startCommand(0, 1)
    assertEquals(StatusNotifier.AUTO_MODE_NOTIFICATION_ID, shadowOf(service.get()).lastForegroundNotificationId)
    val gatt = shadowOf(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01")).bluetoothGatts.single()

    assertEquals(true, call { autoMode.stop(it) })
    // stop only requests the stop; destroying the service is what closes the GATT.
    assertEquals(UnkeyAutoModeForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    service.destroy()
    assertTrue(shadowOf(gatt).isClosed)
  }

  @Test
  fun autoModeServiceTakesTheStoredDeviceAndNeedsAnIdAndPermission() {
    fun run(): UnkeyAutoModeForegroundService {
      // A null id makes the service fall back to the stored device.
      autoMode.startWithConnect(null, Recorded())
      return Robolectric.buildService(UnkeyAutoModeForegroundService::class.java, shadowOf(app).nextStartedService)
        .create().startCommand(0, 1).get()
    }
    // Nothing is stored yet, so the service stops itself.
    assertTrue(shadowOf(run()).isStoppedBySelf)

    autoMode.setWidgetDevice("aa:bb:cc:dd:ee:02", Recorded())
    val device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02")
    run()
    // A stored id without BLUETOOTH_CONNECT gives no connection, which assumes Robolectric runs at
    // Android 12 or later, where the check applies.
    assertTrue(shadowOf(device).bluetoothGatts.isEmpty())
    grantConnect()
    run()
    assertEquals(1, shadowOf(device).bluetoothGatts.size)
  }

  @Test
  fun bondingResolvesWhatTheDeviceReports() {
    grantConnect()
    val device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:03")
    shadowOf(device).setCreatedBond(true)
    val bond = Recorded().also { autoMode.createBond(" aa:bb:cc:dd:ee:03", it) }
    shadowOf(device).setBondState(BluetoothDevice.BOND_BONDING)
    // Four seconds in BOND_BONDING leave the promise unsettled.
    idle(4000)
    assertEquals("pending", bond.result)
    shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
    idle(400)
    // Once the state turns BOND_BONDED, the promise resolves with its name within 400 ms of looper
    // time.
    assertEquals("BOND_BONDED", bond.result)
    assertEquals("BOND_BONDED", call { autoMode.getBondState("aa:bb:cc:dd:ee:03", it) })
    shadowOf(adapter).setBondedDevices(setOf(device))
    val bonded = call { autoMode.getBondedDevices(it) } as List<*>
    // A device with no name is listed with an empty name.
    assertEquals(mapOf("id" to "AA:BB:CC:DD:EE:03", "name" to ""), bonded.single())
    assertEquals(true, call { autoMode.removeBond("aa:bb:cc:dd:ee:03", it) })
  }

  @Test
  fun bondingRulesAndErrors() {
    val id = "AA:BB:CC:DD:EE:04"
    val denied = "rejected NO_PERMISSION"
    // Without the permission, all four bond calls reject with NO_PERMISSION.
    assertEquals(denied, call { autoMode.createBond(id, it) })
    assertEquals(denied, call { autoMode.getBondState(id, it) })
    assertEquals(denied, call { autoMode.removeBond(id, it) })
    assertEquals(denied, call { autoMode.getBondedDevices(it) })
    grantConnect()
    // Blank ids resolve as UNKNOWN or false rather than rejecting.
    assertEquals("UNKNOWN", call { autoMode.createBond(" ", it) })
    assertEquals("UNKNOWN", call { autoMode.getBondState("", it) })
    assertEquals(false, call { autoMode.removeBond(" ", it) })
    // An id that is not a Bluetooth address rejects with CREATE_BOND_FAILED.
    assertEquals("rejected CREATE_BOND_FAILED", call { autoMode.createBond("not an address", it) })
    // Here createBond resolves at once with the unchanged BOND_NONE.
    assertEquals("BOND_NONE", call { autoMode.createBond(id, it) })
    assertEquals(true, call { autoMode.removeBond(id, it) })
    shadowOf(adapter.getRemoteDevice(id)).setBondState(BluetoothDevice.BOND_BONDED)
    // An already bonded device resolves BOND_BONDED straight away.
    assertEquals("BOND_BONDED", call { autoMode.createBond(id, it) })
  }

  @Test
  fun disconnectedStatusShowsOnTheNotificationAndTheActionsWidget() {
    val lock = widgets.createWidget(UnkeyLockWidget::class.java, R.layout.widget)
    val unlock = widgets.createWidget(UnkeyUnlockWidget::class.java, R.layout.widget)
    val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    // "disconnected" with action "lock" puts the text on the notification and on lock widgets
    // only.
    assertEquals(true, call { widgetModule.setStatus("disconnected", "lock", it) })
    assertEquals("Disconnected", notifications.allNotifications.single().extras.getString("android.text"))
    assertEquals("Disconnected", text(lock, R.id.widget_status))
    assertEquals("", text(unlock, R.id.widget_status))

    // "connected" cancels the notification and clears the widget status.
    widgetModule.setStatus("connected", "lock", Recorded())
    assertEquals(0, notifications.size())
    assertEquals("", text(lock, R.id.widget_status))
  }

  @Test
  fun widgetDrawsItsLabelAndATapSendsItsCommand() {
    // With the React context out of RESUMED, the tap is expected to open MainActivity directly.
    activity.pause()
    val trunk = widgets.createWidget(UnkeyTrunkWidget::class.java, R.layout.widget)
    assertEquals("Trunk", text(trunk, R.id.widget_label))
    tap(trunk)
    assertEquals("trunk", startedControl())
  }

  @Test
  fun commandGoesToJavaScriptWhileResumedAndFallsBackUnclaimed() {
    val find = widgets.createWidget(UnkeyFindWidget::class.java, R.layout.widget)
    tap(find)
    // While the context is resumed, the tap becomes one unkeyWidgetAction event carrying the
    // action and a claim token.
    val (name, params) = events().single()
    assertEquals("unkeyWidgetAction", name)
    assertEquals("findCar", (params as Map<*, *>)["action"])
    // Claiming the token stops the fallback, so no activity starts after a second.
    widgetModule.claim(params["token"] as String, Recorded())
    idle(1000)
    assertNull(startedControl())

    tap(find)
    // An unclaimed command falls back at exactly 1000 ms: nothing has started at 999, and the
    // activity starts at 1000.
    idle(999)
    assertNull(startedControl())
    idle(1)
    assertEquals("findCar", startedControl())
  }

  @Test
  fun tileShowsItsLabelAndAClickSendsItsCommand() {
    activity.pause()
    // The tile is built directly; no quick-settings panel binds it.
    val tile = Robolectric.buildService(UnkeyUnlockTileService::class.java).create().get()
    tile.onStartListening()
    assertEquals("Unlock", tile.qsTile.label)
    assertEquals(tiles.TileIcons.unlock, tile.qsTile.icon.resId)
    tile.onClick()
    idle(0)
    assertEquals("unlock", startedControl())
  }

  @Test
  fun invalidatingAnOlderWidgetModuleKeepsTheNewerOne() {
    // A newer module initialized while an older one is still alive must stay the shared instance
    // after the older one is invalidated.
    val newer = UnkeyWidgetModule(react).apply { initialize() }
    widgetModule.invalidate()
    assertSame(newer, UnkeyWidgetModule.instance)
  }
}
