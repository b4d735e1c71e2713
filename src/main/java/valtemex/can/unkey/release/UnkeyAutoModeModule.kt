/*
 * Exposes a promise-based native module to JavaScript under the name UnkeyAutoMode. It covers
 * three areas: saving a widget device ID in private preferences, starting or stopping
 * UnkeyAutoModeForegroundService, and managing Bluetooth bonds. Each Bluetooth method upper-cases
 * the address and requires BLUETOOTH_CONNECT on API 31+. It also treats a missing adapter as a
 * non-error result. createBond can hand its promise to pollBondResult, which re-posts itself on a
 * main-looper handler every 400 ms. The last scheduled check settles that promise.
 */
package valtemex.can.unkey.release

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class UnkeyAutoModeModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * Main-looper handler that runs every delayed check from pollBondResult. The checks therefore
   * run one at a time on the main thread.
   */
  private val handler = Handler(Looper.getMainLooper())

  override fun getName(): String = NAME

  /**
   * Saves the trimmed ID under "deviceId" in the "unkey_auto_mode" preferences, so "  AA:BB "
   * becomes "AA:BB". A null, empty or whitespace-only ID removes the key instead.
   */
  @ReactMethod
  fun setWidgetDevice(deviceId: String?, promise: Promise) {
    try {
      reactContext
        .getSharedPreferences("unkey_auto_mode", Context.MODE_PRIVATE)
        .edit()
        .apply {
          val normalized = deviceId?.trim().orEmpty()
          if (normalized.isEmpty()) {
            remove("deviceId")
          } else {
            putString("deviceId", normalized)
          }
        }
        .apply()
      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject("SET_WIDGET_DEVICE_FAILED", e)
    }
  }

  /**
   * Resolves the ID saved by setWidgetDevice, or null when none is stored.
   */
  @ReactMethod
  fun getStoredDeviceId(promise: Promise) {
    try {
      val deviceId = reactContext
        .getSharedPreferences("unkey_auto_mode", Context.MODE_PRIVATE)
        .getString("deviceId", null)
      promise.resolve(deviceId)
    } catch (e: Exception) {
      promise.reject("GET_STORED_DEVICE_FAILED", e)
    }
  }

  /**
   * Resolves true once the service start call returns. Any exception it throws rejects with
   * UNKNOWN_AUTO_MODE_START_FAILED, and a null deviceId is passed on as is.
   */
  @ReactMethod
  fun start(deviceId: String?, promise: Promise) {
    try {
      UnkeyAutoModeForegroundService.start(reactContext, deviceId, true, connect = true)
      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject("UNKEY_AUTO_MODE_START_FAILED", e)
    }
  }

  @ReactMethod
  fun startWithConnect(deviceId: String?, promise: Promise) {
    try {
      UnkeyAutoModeForegroundService.start(reactContext, deviceId, true, connect = true)
      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject("UNKEY_AUTO_MODE_START_FAILED", e)
    }
  }

  /**
   * Resolves true if the stop request returns without throwing.
   */
  @ReactMethod
  fun stop(promise: Promise) {
    try {
      UnkeyAutoModeForegroundService.stop(reactContext)
      promise.resolve(true)
    } catch (e: Exception) {
      promise.reject("UNKEY_AUTO_MODE_STOP_FAILED", e)
    }
  }

  /**
   * Initiates a bond (pairing) request with the remote device.
   */
  @SuppressLint("MissingPermission")
  @ReactMethod
  fun createBond(deviceId: String, promise: Promise) {
    try {
      // getRemoteDevice accepts only upper-case colon-separated addresses, so input is
      // upper-cased. An address that is still malformed throws, and the catch below rejects it as
      // CREATE_BOND_FAILED.
      val normalized = deviceId.trim().uppercase()
      if (normalized.isEmpty()) {
        promise.resolve("UNKNOWN")
        return
      }

      // From API 31 (S), a missing BLUETOOTH_CONNECT grant rejects with NO_PERMISSION before any
      // Bluetooth call is made.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val perm = reactContext.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
        if (perm != PackageManager.PERMISSION_GRANTED) {
          promise.reject("NO_PERMISSION", "BLUETOOTH_CONNECT not granted")
          return
        }
      }

      // A device with no Bluetooth adapter resolves UNKNOWN rather than rejecting.
      val adapter = BluetoothAdapter.getDefaultAdapter() ?: run {
        promise.resolve("UNKNOWN")
        return
      }
      val device = adapter.getRemoteDevice(normalized)

      // An existing bond resolves at once, without a new bond request or polling.
      if (device.bondState == BluetoothDevice.BOND_BONDED) {
        promise.resolve("BOND_BONDED")
        return
      }

      if (device.bondState == BluetoothDevice.BOND_BONDING) {
        // Reply after we observe terminal state (or timeout)
        pollBondResult(normalized, promise, attempt = 0)
        return
      }

      // started is false only when neither the LE nor the default bond request was accepted. That
      // case resolves BOND_NONE without polling.
      val started = startCreateBond(device)
      Log.d("UnkeyAutoMode", "createBond($normalized) started=$started")
      if (!started) {
        promise.resolve("BOND_NONE")
        return
      }

      // From here on, only a delayed check in pollBondResult settles the promise, no sooner than
      // 400 ms later.
      pollBondResult(normalized, promise, attempt = 0)
    } catch (e: Exception) {
      promise.reject("CREATE_BOND_FAILED", e)
    }
  }

  /**
   * Returns the bond state for a device.
   */
  @SuppressLint("MissingPermission")
  @ReactMethod
  fun getBondState(deviceId: String, promise: Promise) {
    try {
      val normalized = deviceId.trim().uppercase()
      if (normalized.isEmpty()) {
        promise.resolve("UNKNOWN")
        return
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val perm = reactContext.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
        if (perm != PackageManager.PERMISSION_GRANTED) {
          promise.reject("NO_PERMISSION", "BLUETOOTH_CONNECT not granted")
          return
        }
      }

      val adapter = BluetoothAdapter.getDefaultAdapter() ?: run {
        promise.resolve("UNKNOWN")
        return
      }
      val device = adapter.getRemoteDevice(normalized)
      // Unrecognised state values reach JavaScript as UNKNOWN via bondStateName.
      promise.resolve(bondStateName(device.bondState))
    } catch (e: Exception) {
      promise.reject("GET_BOND_STATE_FAILED", e)
    }
  }

  /**
   * Removes the bond (unpairs) for a device.
   */
  @SuppressLint("MissingPermission")
  @ReactMethod
  fun removeBond(deviceId: String, promise: Promise) {
    try {
      val normalized = deviceId.trim().uppercase()
      if (normalized.isEmpty()) {
        promise.resolve(false)
        return
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val perm = reactContext.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
        if (perm != PackageManager.PERMISSION_GRANTED) {
          promise.reject("NO_PERMISSION", "BLUETOOTH_CONNECT not granted")
          return
        }
      }

      val adapter = BluetoothAdapter.getDefaultAdapter() ?: run {
        promise.resolve(false)
        return
      }
      val device = adapter.getRemoteDevice(normalized)

      // A device that is not bonded counts as already removed, so true is returned without calling
      // the hidden method.
      if (device.bondState != BluetoothDevice.BOND_BONDED) {
        promise.resolve(true)
        return
      }

      // Hidden API.
      val method = device.javaClass.getMethod("removeBond")
      // invoke returns a boxed value, and anything other than true (null included) resolves false.
      // If the method does not exist, getMethod throws, which rejects as REMOVE_BOND_FAILED.
      promise.resolve(method.invoke(device) == true)
    } catch (e: Exception) {
      promise.reject("REMOVE_BOND_FAILED", e)
    }
  }

  /**
   * Returns the list of currently bonded (paired) devices.
   */
  @SuppressLint("MissingPermission")
  @ReactMethod
  fun getBondedDevices(promise: Promise) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val perm = reactContext.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
        if (perm != PackageManager.PERMISSION_GRANTED) {
          promise.reject("NO_PERMISSION", "BLUETOOTH_CONNECT not granted")
          return
        }
      }

      val adapter = BluetoothAdapter.getDefaultAdapter() ?: run {
        promise.resolve(Arguments.createArray())
        return
      }

      val arr = Arguments.createArray()
      // Each entry is a map of id and name. The address is upper-cased to match the IDs the other
      // methods normalize, and a null name becomes "".
      for (device in adapter.bondedDevices) {
        val map = Arguments.createMap().apply {
          putString("id", device.address.uppercase())
          putString("name", device.name ?: "")
        }
        arr.pushMap(map)
      }
      promise.resolve(arr)
    } catch (e: Exception) {
      promise.reject("GET_BONDED_DEVICES_FAILED", e)
    }
  }

  /**
   * Maps the three BluetoothDevice bond constants to the strings JavaScript receives; any other
   * value becomes UNKNOWN.
   */
  private fun bondStateName(state: Int): String = when (state) {
    BluetoothDevice.BOND_NONE -> "BOND_NONE"
    BluetoothDevice.BOND_BONDING -> "BOND_BONDING"
    BluetoothDevice.BOND_BONDED -> "BOND_BONDED"
    else -> "UNKNOWN"
  }

  /**
   * Returns true if either bond request was accepted. runCatching absorbs exceptions from either
   * attempt and counts them as false.
   */
  @SuppressLint("MissingPermission")
  private fun startCreateBond(device: BluetoothDevice): Boolean {
    // Prefer the LE transport through the hidden createBond(int) overload.
    val ok = runCatching {
      val m = device.javaClass.getMethod("createBond", Int::class.javaPrimitiveType)
      m.invoke(device, BluetoothDevice.TRANSPORT_LE) == true
    }.getOrDefault(false)

    if (ok) return true

    // Fallback: normal bond request.
    return runCatching { device.createBond() }.getOrDefault(false)
  }

  /**
   * Each call posts one check 400 ms ahead. The check either settles the promise or calls this
   * method again with attempt + 1, so only one check is pending per promise.
   */
  @SuppressLint("MissingPermission")
  private fun pollBondResult(deviceId: String, promise: Promise, attempt: Int) {
    // Checks run for attempt 0 through 75, which is 76 checks about 30.4 s in all. The call with
    // attempt 76 resolves BOND_NONE without posting.
    val maxAttempts = 75 // ~30s @ 400ms
    if (attempt > maxAttempts) {
      promise.resolve("BOND_NONE")
      return
    }

    handler.postDelayed({
      try {
        // The adapter is fetched again on every check, so losing it mid-poll resolves UNKNOWN.
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
          promise.resolve("UNKNOWN")
          return@postDelayed
        }
        val device = adapter.getRemoteDevice(deviceId)
        when (device.bondState) {
          BluetoothDevice.BOND_BONDED -> promise.resolve("BOND_BONDED")
          BluetoothDevice.BOND_BONDING -> pollBondResult(deviceId, promise, attempt + 1)
          else -> {
            // A state other than BONDING or BONDED is tolerated during checks 0 to 5. If it is
            // still there at the check with attempt 6 (about 2.8 s after the first post), the
            // result is BOND_NONE. Later, a state that leaves BONDING for NONE resolves BOND_NONE
            // at the very next check.
            if (attempt < 6) {
              pollBondResult(deviceId, promise, attempt + 1)
            } else {
              promise.resolve("BOND_NONE")
            }
          }
        }
      } catch (e: Exception) {
        // The rejection code matches createBond's, since this promise belongs to that call.
        promise.reject("CREATE_BOND_FAILED", e)
      }
    }, 400)
  }

  companion object {
    /**
     * Returned by getName; JavaScript looks the module up by this string.
     */
    const val NAME = "UnkeyAutoMode"
  }

}
