/*
 * Quick Settings tile that gives ActionTileService the "findCar" action string and its TileIcons
 * and TileLabels resources.
 */
package valtemex.can.unkey.release

import tiles.ActionTileService
import tiles.TileIcons
import tiles.TileLabels

class UnkeyFindTileService : ActionTileService() {
    override fun action(): String = "findCar"

    override fun iconRes(): Int = TileIcons.findCar

    override fun labelRes(): Int = TileLabels.findCar
}
