/*
 * Quick Settings tile that gives ActionTileService the "lock" action string and its icon and label
 * resources.
 */
package valtemex.can.unkey.release

import tiles.ActionTileService
import tiles.TileIcons
import tiles.TileLabels

class UnkeyLockTileService : ActionTileService() {
    override fun action(): String = "lock"

    override fun iconRes(): Int = TileIcons.lock

    override fun labelRes(): Int = TileLabels.lock
}
