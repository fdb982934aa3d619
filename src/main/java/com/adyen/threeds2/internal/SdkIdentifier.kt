package com.adyen.threeds2.internal

import io.unico.sdk.capture.HiddenClasses

/**
 * Its static helpers stand in for the obfuscator's decoder, which these sources don't hold.
 */
class SdkIdentifier {

    companion object {
        @JvmStatic
        fun startDecode(state: Any, seed: Int, key: Int, builder: Any): Any = throw HiddenClasses.missingDecoder("startDecode")

        @JvmStatic
        fun seedFirstChar(state: Any, seed: Int, key: Int, builder: Any): Any = throw HiddenClasses.missingDecoder("seedFirstChar")

        @JvmStatic
        fun seedDecodeState(state: Any, seed: Int, key: Int, builder: Any): Any = throw HiddenClasses.missingDecoder("seedDecodeState")
    }
}
