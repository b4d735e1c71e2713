// Stand-in for React Native: the release level.
package com.facebook.react.common

/**
 * React Native also has CANARY and EXPERIMENTAL.
 */
enum class ReleaseLevel { STABLE }
