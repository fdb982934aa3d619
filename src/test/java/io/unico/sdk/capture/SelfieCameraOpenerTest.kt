package io.unico.sdk.capture

import android.graphics.Color
import com.privora.acessobio_android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SelfieCameraOpenerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aThemeThatGivesNoColourGetsTheDefaultsAndAGivenColourIsKept() {
        val defaults = SelfieCameraOpener.createSelfie(DefaultTheme(), context)
        assertEquals(context.getColor(R.color.unico_color_silhouette_success), defaults.colorSilhouetteSuccess)
        assertEquals(context.getColor(R.color.unico_color_text_bottom_document), defaults.colorTextBottomDocument)

        val themed = SelfieCameraOpener.createSelfie(object : com.privora.acessobio_android.onboarding.IAcessoBioTheme by DefaultTheme() {
            override fun getColorSilhouetteSuccess(): Any = "#00FF00"
            override fun getColorSilhouetteError(): Any = R.color.unico_color_background_button_popup_error
        }, context)
        assertEquals(Color.GREEN, themed.colorSilhouetteSuccess)
        assertEquals(context.getColor(R.color.unico_color_background_button_popup_error), themed.colorSilhouetteError)
        assertEquals(defaults.colorBackground, themed.colorBackground)
    }
}
