package com.adyen.threeds2.internal.deviceinfo.parameter

import io.unico.sdk.capture.HiddenClasses

/**
 * Its static helpers stand in for the obfuscator's decoder, which these sources don't hold.
 */
class PermissionRequestedChecker {

    companion object {
        @JvmStatic
        fun mixRound(value: Char, sum: Int, shifted: Int, key: Char): Char = throw HiddenClasses.missingDecoder("mixRound")

        @JvmStatic
        fun cipherRound(value: Char, sum: Int, shifted: Int, key: Char): Char = throw HiddenClasses.missingDecoder("cipherRound")
    }
}
