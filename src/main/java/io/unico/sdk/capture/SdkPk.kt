package io.unico.sdk.capture

/** The SDK's public key, as CaptureConfig carries it. */
class SdkPk
