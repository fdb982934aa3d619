package io.unico.sdk.capture

/**
 * Working state of the string decoders that use it. Its static helpers stand in for the
 * obfuscator's decoder, which these sources don't hold.
 */
class onMeasure {
    @JvmField
    var onErrorAcessoBio: Int = 0
    @JvmField
    var AcessoBioListener: Int = 0
    @JvmField
    var onUserClosedCameraManually: Int = 0

    companion object {
        @JvmStatic
        fun AcessoBioListener(roundKeys: IntArray): Unit = throw HiddenClasses.missingDecoder("AcessoBioListener")

        @JvmStatic
        fun onSystemChangedTypeCameraTimeoutFaceInference(value: Int): Int =
            throw HiddenClasses.missingDecoder("onSystemChangedTypeCameraTimeoutFaceInference")
    }
}
