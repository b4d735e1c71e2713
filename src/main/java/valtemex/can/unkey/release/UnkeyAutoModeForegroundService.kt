/*
 * Runs auto mode as a foreground service under the auto-mode notification. Each start takes the
 * device id from the intent or, failing that, from the stored preference, and the service stops
 * itself when there is none. When the start asks to connect and Bluetooth connect is permitted,
 * any held GATT connection is closed and replaced, and onDestroy closes it.
 */
package valtemex.can.unkey.release

import android.Manifest
import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder

/**
 * Keeps auto mode running in the foreground and holds the GATT connection to the car.
 */
class UnkeyAutoModeForegroundService : Service() {
  private var gatt: BluetoothGatt? = null

  override fun onBind(intent: Intent?): IBinder? = null

  @SuppressLint("MissingPermission")
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // This runs before any early return, so even a start that ends in stopSelf has entered the
    // foreground, as startForegroundService requires.
    startForeground(
      StatusNotifier.AUTO_MODE_NOTIFICATION_ID,
      StatusNotifier.notification(this, getString(R.string.app_name), getString(R.string.auto_mode_text)),
    )
    // A null intent is a restart by the system; the stored device is taken then.
    val deviceId = (intent?.getStringExtra(EXTRA_DEVICE_ID)?.trim()?.takeIf { it.isNotEmpty() }
      ?: getSharedPreferences("unkey_auto_mode", Context.MODE_PRIVATE).getString("deviceId", null))
      ?.uppercase()
    // The uppercasing above matters because getRemoteDevice rejects lowercase hex: "
    // aa:bb:cc:dd:ee:01 " becomes "AA:BB:CC:DD:EE:01". When there is no id, NOT_STICKY keeps the
    // system from restarting the service.
    if (deviceId == null) {
      stopSelf()
      return START_NOT_STICKY
    }

    // BLUETOOTH_CONNECT is a runtime permission only from Android 12.
    val permitted = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
      checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
    // A system restart has a null intent, so it never reconnects.
    if (intent?.getBooleanExtra(EXTRA_CONNECT, false) == true && permitted) {
      val device = BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(deviceId)
      gatt?.close()
      gatt = device?.connectGatt(this, intent.getBooleanExtra(EXTRA_AUTO_CONNECT, false), object : BluetoothGattCallback() {})
    }
    // A sticky restart comes back with a null intent, which the stored-id path handles.
    return START_STICKY
  }

  @SuppressLint("MissingPermission")
  override fun onDestroy() {
    gatt?.close()
    gatt = null
    super.onDestroy()
  }

  companion object {
    private const val EXTRA_DEVICE_ID = "deviceId"
    private const val EXTRA_AUTO_CONNECT = "autoConnect"
    private const val EXTRA_CONNECT = "connect"

    fun start(context: Context, deviceId: String?, autoConnect: Boolean, connect: Boolean = false) {
      context.startForegroundService(
        Intent(context, UnkeyAutoModeForegroundService::class.java)
          .putExtra(EXTRA_DEVICE_ID, deviceId)
          .putExtra(EXTRA_AUTO_CONNECT, autoConnect)
          .putExtra(EXTRA_CONNECT, connect)
      )
    }

    fun stop(context: Context) {
      context.stopService(Intent(context, UnkeyAutoModeForegroundService::class.java))
    }
  }
}
