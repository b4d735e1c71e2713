/*
 * Shared drawable and string ids, one per action, read by tiles, widgets and the notification
 * icon.
 */
package tiles

import valtemex.can.unkey.release.R

object TileIcons {
  const val lock = R.drawable.ic_lock
  const val unlock = R.drawable.ic_unlock
  const val trunk = R.drawable.ic_trunk
  const val findCar = R.drawable.ic_find_car
}

object TileLabels {
  const val lock = R.string.lock
  const val unlock = R.string.unlock
  const val trunk = R.string.trunk
  const val findCar = R.string.find_car
}
