package com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto

/** The device's position in a DeviceInfoResult: the security SDK's latitude and longitude pair. */
typealias Geolocation = io.unico.sdk.security.ui.dtos.GeolocationResult
