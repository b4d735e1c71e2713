// Stand-in for Expo: the application lifecycle dispatcher; no Expo module here listens.
package Cc

import android.app.Application
import android.content.res.Configuration

object a_2 {
  fun b(application: Application) {}

  fun c(application: Application, newConfig: Configuration) {}
}
