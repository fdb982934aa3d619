package io.unico.sdk.capture

object UnicoCheckCameraOpener {
    /** The selfie screen's colours, each a colour value; 0 means that the screen's own is used. */
    data class Selfie(
        val colorBackground: Int = 0,
        val colorSilhouetteSuccess: Int = 0,
        val colorSilhouetteError: Int = 0,
        val colorSilhouetteNeutral: Int = 0,
        val colorBoxMessage: Int = 0,
        val colorTextMessage: Int = 0,
        val colorBackgroundPopupError: Int = 0,
        val colorTextPopupError: Int = 0,
        val colorBackgroundButtonPopupError: Int = 0,
        val colorTextButtonPopupError: Int = 0,
        val colorBackgroundTakePictureButton: Int = 0,
        val colorIconTakePictureButton: Int = 0,
        val colorBackgroundBottomDocument: Int = 0,
        val colorTextBottomDocument: Int = 0
    )
}
