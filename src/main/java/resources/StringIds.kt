/*
 * Names the disconnected-status string resource as a compile-time constant for Kotlin callers.
 */
package resources

import valtemex.can.unkey.release.R

object StringIds {
  const val disconnectedStatus = R.string.disconnected_status
}
