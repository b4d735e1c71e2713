package valtemex.can.unkey.release

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

class UnkeyWidgetCommandReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.getStringExtra(EXTRA_CONTROL) ?: return
        val appContext = context.applicationContext
        // Only hand the command to JS while the React app is in the foreground.
        val token = if (UnkeyWidgetModule.isAppResumed()) {
            UnkeyWidgetModule.emitActionWithToken(action)
        } else {
            null
        }

        // Null means the app was not resumed, no module was registered, or the emit threw, so the
        // command is handled natively at once.
        if (token == null) {
            StatusNotifier.handleCommand(appContext, action)
            return
        }

        // goAsync keeps the broadcast alive after onReceive returns so the delayed check can still
        // run; finish in finally releases it on every path, claimed or not.
        val pendingResult = goAsync()
        // Give the JS side a moment to claim the token before falling back.
        Handler(Looper.getMainLooper()).postDelayed(
            delay@{
                try {
                    if (UnkeyWidgetModule.releaseToken(token)) {
                        return@delay
                    }

                    StatusNotifier.handleUnclaimedCommand(appContext, action)
                } finally {
                    pendingResult.finish()
                }
            },
            DELIVERY_DELAY_MS,
        )
    }

    private companion object {
        const val EXTRA_CONTROL = "control"
        const val DELIVERY_DELAY_MS = 1_000L
    }
}
