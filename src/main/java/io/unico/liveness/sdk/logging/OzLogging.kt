package io.unico.liveness.sdk.logging

/**
 * The logging settings that OzConfig hands to OzLogger.
 */
class OzLogging(val logLevel: LogLevel = LogLevel.ERROR)
