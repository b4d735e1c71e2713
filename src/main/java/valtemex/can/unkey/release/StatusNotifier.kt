/*
 * A table pairs each widget provider with its action, icon and label, and both widget drawing and
 * notification titles read it. A widget tap and a tile click send the same broadcast from
 * commandIntent, with the action in the control extra, and handleCommand passes that extra on to
 * MainActivity. Status text goes onto the widgets or into a single notification that is reposted
 * or cancelled.
 */
package valtemex.can.unkey.release

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import tiles.TileIcons
import tiles.TileLabels

/**
 * Draws the home-screen widgets, posts the status notification and handles commands natively.
 */
object StatusNotifier {
  private const val CHANNEL_ID = "unkey_status"
  /**
   * Different ids keep the status notification and the auto-mode foreground notification from
   * replacing each other.
   */
  private const val STATUS_NOTIFICATION_ID = 1
  const val AUTO_MODE_NOTIFICATION_ID = 2

  private class Widget(val provider: Class<*>, val action: String, val icon: Int, val label: Int)

  /**
   * List order matters: a widget's index is the request code of its tap PendingIntent.
   */
  private val widgets = listOf(
    Widget(UnkeyLockWidget::class.java, "lock", TileIcons.lock, TileLabels.lock),
    Widget(UnkeyUnlockWidget::class.java, "unlock", TileIcons.unlock, TileLabels.unlock),
    Widget(UnkeyTrunkWidget::class.java, "trunk", TileIcons.trunk, TileLabels.trunk),
    Widget(UnkeyFindWidget::class.java, "findCar", TileIcons.findCar, TileLabels.findCar),
  )

  /** The broadcast that carries a command to UnkeyWidgetCommandReceiver. */
  fun commandIntent(context: Context, action: String): Intent =
    Intent(context, UnkeyWidgetCommandReceiver::class.java).putExtra("control", action)

  fun updateWidgets(context: Context, statusText: String?) {
    widgets.forEach { drawWidgets(context, it, statusText) }
  }

  /** The status is shown only on the widgets of the given action. */
  fun refreshWidgets(context: Context, statusText: String?, action: String) {
    // Example: status "Disconnected" with action "lock" is drawn on lock widgets, and the other
    // three get an empty status.
    widgets.forEach { drawWidgets(context, it, if (it.action == action) statusText else null) }
  }

  private fun drawWidgets(context: Context, widget: Widget, statusText: String?) {
    val manager = AppWidgetManager.getInstance(context)
    val ids = manager.getAppWidgetIds(ComponentName(context, widget.provider))
    // No placed widgets of this provider, so there is nothing to draw.
    if (ids.isEmpty()) return
    // The four intents go to the same receiver and differ only in extras, which PendingIntent
    // matching ignores, so distinct request codes keep the actions apart; FLAG_UPDATE_CURRENT
    // refreshes the extra.
    val tap = PendingIntent.getBroadcast(
      context,
      widgets.indexOf(widget),
      commandIntent(context, widget.action),
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )
    val views = RemoteViews(context.packageName, R.layout.widget).apply {
      setImageViewResource(R.id.widget_icon, widget.icon)
      setTextViewText(R.id.widget_label, context.getString(widget.label))
      // A null status draws empty text, clearing an earlier one.
      setTextViewText(R.id.widget_status, statusText.orEmpty())
      setOnClickPendingIntent(R.id.widget_root, tap)
    }
    manager.updateAppWidget(ids, views)
  }

  /** Posts the status notification for the action, or cancels it when statusText is null. */
  fun updateStatus(context: Context, statusText: String?, action: String) {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (statusText == null) {
      manager.cancel(STATUS_NOTIFICATION_ID)
      return
    }
    // An action with no widget entry titles the notification with the app name.
    val label = widgets.firstOrNull { it.action == action }?.label ?: R.string.app_name
    manager.notify(STATUS_NOTIFICATION_ID, notification(context, context.getString(label), statusText))
  }

  /**
   * The channel is created before each build, because on Android 8 and later it must exist before
   * posting; creating an existing channel id again does not duplicate it.
   */
  fun notification(context: Context, title: String, text: String): Notification {
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
      NotificationChannel(CHANNEL_ID, context.getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW)
    )
    return Notification.Builder(context, CHANNEL_ID)
      .setSmallIcon(TileIcons.lock)
      .setContentTitle(title)
      .setContentText(text)
      .build()
  }

  /** Opens the app with the command, so that its JavaScript carries it out. */
  fun handleCommand(context: Context, action: String) {
    // NEW_TASK is needed because callers such as a receiver or a tile are not activities.
    context.startActivity(
      Intent(context, MainActivity::class.java)
        .putExtra("control", action)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
  }

  fun handleUnclaimedCommand(context: Context, action: String) = handleCommand(context, action)
}
