package com.privora.acessobio_android.onboarding.types

/** The kind of app that starts the SDK, given with its version to AcessoBio.setOrigin. */
enum class OriginType {
    NATIVE,
    REACT_NATIVE
}
