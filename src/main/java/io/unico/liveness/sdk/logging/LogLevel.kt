package io.unico.liveness.sdk.logging

/**
 * How much OzLogger writes to the log, from errors only up to everything.
 */
enum class LogLevel {
    ERROR, INFO, DEBUG;

    companion object {
        /** The level as the A/B flags name it, e.g. "debug"; null for a name that is none. */
        fun fromApi(name: String?): LogLevel? = values().firstOrNull { it.name.equals(name, ignoreCase = true) }
    }
}
