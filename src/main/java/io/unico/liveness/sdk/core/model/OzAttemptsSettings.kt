package io.unico.liveness.sdk.core.model

/**
 * How many times one action (singleCount) and all actions together (commonCount) may time out
 * before the check ends.
 */
data class OzAttemptsSettings(val singleCount: Int, val commonCount: Int)
