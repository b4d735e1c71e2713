/*
 * Quick Settings tile that gives ActionTileService the "unlock" action string and its icon and
 * label resources.
 */
package valtemex.can.unkey.release

import tiles.ActionTileService
import tiles.TileIcons
import tiles.TileLabels

class UnkeyUnlockTileService : ActionTileService() {
    override fun action(): String = "unlock"

    override fun iconRes(): Int = TileIcons.unlock

    override fun labelRes(): Int = TileLabels.unlock
}
