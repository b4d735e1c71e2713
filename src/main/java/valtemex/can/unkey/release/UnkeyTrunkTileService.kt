/*
 * Quick Settings tile that gives ActionTileService the "trunk" action string and its icon and
 * label resources.
 */
package valtemex.can.unkey.release

import tiles.ActionTileService
import tiles.TileIcons
import tiles.TileLabels

class UnkeyTrunkTileService : ActionTileService() {
    override fun action(): String = "trunk"

    override fun iconRes(): Int = TileIcons.trunk

    override fun labelRes(): Int = TileLabels.trunk
}
