package io.unico.sdk.capture

/** The SDK's public key, as CaptureConfig carries it. */
class SdkPk

// The name under which PrepareCameraServiceResponse carries it.
typealias getPackageName = SdkPk
