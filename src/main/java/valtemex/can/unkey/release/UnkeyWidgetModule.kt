/*
 * Bridges widget commands to the React Native JS side and lets JS push status back to the
 * notification and widgets. While alive, the module registers itself as the shared instance, so
 * static helpers can check whether the app is resumed and emit an "unkeyWidgetAction" event
 * carrying the action and a fresh random token. JS answers by calling claim with that token, and a
 * later releaseToken reports whether that claim arrived.
 */
package valtemex.can.unkey.release

import resources.StringIds
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.util.Collections
import java.util.LinkedHashSet
import java.util.UUID

class UnkeyWidgetModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    companion object {
        /**
         * Tokens JS has claimed; synchronized because claim and releaseToken are called from
         * different threads.
         */
        val claimedTokens: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet<String>())

        @Volatile
        var instance: UnkeyWidgetModule? = null
            private set

        /**
         * True only if the token was claimed; removing it means each claim is counted once.
         */
        fun releaseToken(token: String): Boolean {
            return claimedTokens.remove(token)
        }

        fun isAppResumed(): Boolean {
            val module = instance ?: return false
            return module.reactContext.lifecycleState == LifecycleState.RESUMED
        }

        fun emitActionWithToken(action: String): String? {
            val module = instance ?: return null
            val token = UUID.randomUUID().toString()
            // A failed emit returns null, so the caller treats the command as undelivered.
            return try {
                module.emit(action, token)
                token
            } catch (e: Exception) {
                Log.w("UnkeyCarWidget", "Widget event failed", e)
                null
            }
        }
    }

    override fun getName(): String {
        return "UnkeyWidget"
    }

    override fun initialize() {
        super.initialize()
        instance = this
    }

    override fun invalidate() {
        // The identity check stops an older module being torn down from clearing a newer module's
        // registration.
        if (instance === this) {
            instance = null
        }
        super.invalidate()
    }

    @ReactMethod
    fun addListener(eventName: String) {
    }

    @ReactMethod
    fun removeListeners(count: Int) {
    }

    @ReactMethod
    fun claim(token: String, promise: Promise) {
        claimedTokens.add(token)
        promise.resolve(true)
    }

    @ReactMethod
    fun setStatus(status: String, action: String, promise: Promise) {
        try {
            // Only "disconnected" yields text; any other status passes null to both StatusNotifier
            // calls.
            val statusText = if (status == "disconnected") {
                reactContext.getString(StringIds.disconnectedStatus)
            } else {
                null
            }

            StatusNotifier.updateStatus(reactContext, statusText, action)
            StatusNotifier.refreshWidgets(reactContext, statusText, action)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("SET_WIDGET_STATUS_FAILED", e)
        }
    }

    fun emit(action: String, token: String) {
        val params = Arguments.createMap().apply {
            putString("action", action)
            putString("token", token)
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("unkeyWidgetAction", params)
    }
}
