package io.unico.liveness.sdk.customization

/** The edge of the face frame that a hint animation stands against. */
enum class Orientation { LEFT, RIGHT, TOP, BOTTOM }
