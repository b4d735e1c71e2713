/*
 * A quick-settings tile base: subclasses name an action, icon and label, the tile is redrawn from
 * them each time it starts listening, and a click broadcasts the action as a command.
 */
package tiles

import android.graphics.drawable.Icon
import android.service.quicksettings.TileService
import valtemex.can.unkey.release.StatusNotifier

/**
 * A quick-settings tile that sends its command the same way a widget tap does.
 */
abstract class ActionTileService : TileService() {
  abstract fun action(): String

  abstract fun iconRes(): Int

  abstract fun labelRes(): Int

  override fun onStartListening() {
    super.onStartListening()
    val tile = qsTile ?: return
    tile.icon = Icon.createWithResource(this, iconRes())
    tile.label = getString(labelRes())
    tile.updateTile()
  }

  override fun onClick() {
    super.onClick()
    sendBroadcast(StatusNotifier.commandIntent(this, action()))
  }
}
