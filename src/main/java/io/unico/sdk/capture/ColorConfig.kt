package io.unico.sdk.capture

import android.os.Bundle

/** The colours of the document screen; 0 means that the screen's own colour is used. */
class ColorConfig(
    val maskColor: Int = 0,
    val bottomBackgroundColor: Int = 0,
    val statusTextColor: Int = 0,
    val captureButtonColor: Int = 0,
    val captureIconColor: Int = 0
) {
    companion object {
        /** The mask's colour of the configuration in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, salt: Int, identity: Int): Any = (args[0] as ColorConfig).maskColor
    }
}

/** Reads the document screen's colours from its extras, each under the name of its property. */
object ColorConfigParser {
    @JvmStatic
    fun fromBundle(extras: Bundle): ColorConfig = ColorConfig(
        extras.getInt("maskColor"),
        extras.getInt("bottomBackgroundColor"),
        extras.getInt("statusTextColor"),
        extras.getInt("captureButtonColor"),
        extras.getInt("captureIconColor")
    )
}
