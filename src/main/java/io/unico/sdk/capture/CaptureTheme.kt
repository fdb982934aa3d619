package io.unico.sdk.capture

import android.os.Bundle

/** The colours of the selfie screen; 0 means that the screen's own colour is used. */
class CaptureTheme(
    val colorBackground: Int = 0,
    val colorSilhouetteNeutral: Int = 0,
    val colorSilhouetteSuccess: Int = 0,
    val colorSilhouetteError: Int = 0,
    val colorBackgroundBoxStatus: Int = 0,
    val colorTextBoxStatus: Int = 0,
    val colorBackgroundTakePictureButton: Int = 0,
    val colorIconTakePictureButton: Int = 0
) {
    companion object {
        /** The mask's colour of the theme in args[0], or its neutral silhouette's for key 1423696955. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, salt: Int, identity: Int): Any {
            val theme = args[0] as CaptureTheme
            return if (key == 1423696955) theme.colorSilhouetteNeutral else theme.colorBackground
        }
    }
}

/** Reads the selfie screen's colours from its extras, each under the name of its property. */
object CaptureThemeParser {
    @JvmStatic
    fun fromBundle(extras: Bundle): CaptureTheme = CaptureTheme(
        extras.getInt("colorBackground"),
        extras.getInt("colorSilhouetteNeutral"),
        extras.getInt("colorSilhouetteSuccess"),
        extras.getInt("colorSilhouetteError"),
        extras.getInt("colorBackgroundBoxStatus"),
        extras.getInt("colorTextBoxStatus"),
        extras.getInt("colorBackgroundTakePictureButton"),
        extras.getInt("colorIconTakePictureButton")
    )
}
