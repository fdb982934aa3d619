package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.types.OriginType

/** Gives the name under which the bridge keeps the version of an origin. */
object OriginMapper {
    fun map(originType: OriginType): String = originType.name
}
