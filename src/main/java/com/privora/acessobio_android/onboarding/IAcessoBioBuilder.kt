package com.privora.acessobio_android.onboarding

import com.privora.acessobio_android.onboarding.camera.UnicoCheckCamera
import com.privora.acessobio_android.onboarding.types.OriginType

/** Sets up a capture session; build() gives the camera that runs it. */
interface IAcessoBioBuilder {
    fun setTheme(theme: IAcessoBioTheme?): IAcessoBioBuilder

    fun setAutoCapture(value: Boolean): IAcessoBioBuilder

    fun setSmartFrame(value: Boolean): IAcessoBioBuilder

    fun setTimeoutSession(seconds: Double): IAcessoBioBuilder

    fun setOrigin(originType: OriginType, value: String): IAcessoBioBuilder

    fun setLocale(locale: LocaleTypes): IAcessoBioBuilder

    fun build(): UnicoCheckCamera
}
