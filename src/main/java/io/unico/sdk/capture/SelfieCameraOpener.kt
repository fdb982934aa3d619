/*
 * Turns the color settings of an IAcessoBioTheme into a UnicoCheckCameraOpener.Selfie that styles
 * the selfie camera. Each of the fourteen theme getters is passed through colorOf, which reduces
 * its value to an ARGB int or 0. Every 0 is then swapped for the matching bundled unico_color
 * resource. Any exception while building the result yields a Selfie constructed with no arguments.
 */
package io.unico.sdk.capture

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import com.privora.acessobio_android.R
import com.privora.acessobio_android.onboarding.IAcessoBioTheme

object SelfieCameraOpener {

    /**
     * JvmStatic lets Java callers write SelfieCameraOpener.createSelfie(...) directly instead of
     * going through INSTANCE.
     */
    @JvmStatic
    @SuppressLint("ResourceType")
    fun createSelfie(
        theme: IAcessoBioTheme,
        context: Context
    ): UnicoCheckCameraOpener.Selfie {
        // The outer try covers the default-resource lookups below, while the try inside colorOf
        // only guards the theme values.
        return try {
            // A String is parsed as a color, a positive Int is a color resource id,
            // any other Int is taken as the color itself; 0 means "use the default".
            fun colorOf(obj: Any?): Int = try {
                // A null getter result falls through the elvis to 0, so an unset theme color gets
                // the default.
                obj?.let {
                    when (it) {
                        is String -> Color.parseColor(it)
                        is Int -> {
                            // Opaque colors such as 0xFFFF0000 are negative Ints (-65536), so they
                            // skip this branch and are used directly. Positive values, like a
                            // generated R.color id, are resolved here. A color whose alpha is
                            // below 0x80 is also positive, so it too is looked up as an id.
                            if(it > 0) context.resources.getColor(it)
                            else it
                        }
                        else -> 0
                    }
                } ?: 0
            } catch (_: Exception) {
                // An unparseable string or a missing resource id throws here. Mapping that to 0
                // makes only that one color fall back to its default instead of failing the whole
                // Selfie.
                0
            }

            // 0 is the unset marker throughout, so a theme cannot pick fully transparent black.
            // "#00000000" parses to 0 and is replaced by the default, while "#000000" parses to
            // 0xFF000000 and is kept.
            val colorBackground = colorOf(theme.getColorBackground())
            val colorSilhouetteSuccess = colorOf(theme.getColorSilhouetteSuccess())
            val colorSilhouetteError = colorOf(theme.getColorSilhouetteError())
            val colorSilhouetteNeutral = colorOf(theme.getColorSilhouetteNeutral())
            val colorBoxMessage = colorOf(theme.getColorBoxMessage())
            val colorTextMessage = colorOf(theme.getColorTextMessage())
            val colorBackgroundPopupError = colorOf(theme.getColorBackgroundPopupError())
            val colorTextPopupError = colorOf(theme.getColorTextPopupError())
            val colorBackgroundButtonPopupError = colorOf(theme.getColorBackgroundButtonPopupError())
            val colorTextButtonPopupError = colorOf(theme.getColorTextButtonPopupError())
            val colorBackgroundTakePictureButton = colorOf(theme.getColorBackgroundTakePictureButton())
            val colorIconTakePictureButton = colorOf(theme.getColorIconTakePictureButton())
            val colorBackgroundBottomDocument = colorOf(theme.getColorBackgroundBottomDocument())
            val colorTextBottomDocument = colorOf(theme.getColorTextBottomDocument())

            // Each field takes its bundled resource color when the theme value came back as 0, and
            // the theme value otherwise.
            UnicoCheckCameraOpener.Selfie(
                colorBackground = if (colorBackground == 0) context.resources.getColor(R.color.unico_color_background) else colorBackground,
                colorSilhouetteSuccess = if (colorSilhouetteSuccess == 0) context.resources.getColor(R.color.unico_color_silhouette_success) else colorSilhouetteSuccess,
                colorSilhouetteError = if (colorSilhouetteError == 0) context.resources.getColor(R.color.unico_color_silhouette_error) else colorSilhouetteError,
                colorSilhouetteNeutral = if (colorSilhouetteNeutral == 0) context.resources.getColor(R.color.unico_color_silhouette_neutral) else colorSilhouetteNeutral,
                colorBoxMessage = if (colorBoxMessage == 0) context.resources.getColor(R.color.unico_color_box_message) else colorBoxMessage,
                colorTextMessage = if (colorTextMessage == 0) context.resources.getColor(R.color.unico_color_text_message) else colorTextMessage,
                colorBackgroundPopupError = if (colorBackgroundPopupError == 0) context.resources.getColor(R.color.unico_color_background_popup_error) else colorBackgroundPopupError,
                colorTextPopupError = if (colorTextPopupError == 0) context.resources.getColor(R.color.unico_color_text_popup_error) else colorTextPopupError,
                colorBackgroundButtonPopupError = if (colorBackgroundButtonPopupError == 0) context.resources.getColor(R.color.unico_color_background_button_popup_error) else colorBackgroundButtonPopupError,
                colorTextButtonPopupError = if (colorTextButtonPopupError == 0) context.resources.getColor(R.color.unico_color_text_button_popup_error) else colorTextButtonPopupError,
                colorBackgroundTakePictureButton = if (colorBackgroundTakePictureButton == 0) context.resources.getColor(R.color.unico_color_background_take_picture_button) else colorBackgroundTakePictureButton,
                colorIconTakePictureButton = if (colorIconTakePictureButton == 0) context.resources.getColor(R.color.unico_color_icon_take_picture_button) else colorIconTakePictureButton,
                colorBackgroundBottomDocument = if (colorBackgroundBottomDocument == 0) context.resources.getColor(R.color.unico_color_background_bottom_document) else colorBackgroundBottomDocument,
                colorTextBottomDocument = if (colorTextBottomDocument == 0) context.resources.getColor(R.color.unico_color_text_bottom_document) else colorTextBottomDocument
                )
        } catch (_: Exception) {
            // Reached if a default resource lookup above throws. All customized colors are dropped
            // and the Selfie's own constructor defaults apply.
            UnicoCheckCameraOpener.Selfie()
        }
    }

}
