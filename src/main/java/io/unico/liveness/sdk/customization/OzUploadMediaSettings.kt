/*
 * Holds upload retry settings, rejecting counts outside 1 to 5 and negative timeouts.
 */
package io.unico.liveness.sdk.customization

data class OzUploadMediaSettings(val attemptsCount: Int, val attemptsTimeout: Long) {

    init {
        if (attemptsTimeout < 0 || attemptsCount > 5 || attemptsCount < 1)
            throw IllegalArgumentException()
    }
}
