// Stand-in for React Native: the application that hands out the ReactHost.
package com.facebook.react

interface ReactApplication {
  val reactHost: ReactHost
}
