// Stand-in for React Native: the release level.
package i8

enum class d_2 { STABLE }
