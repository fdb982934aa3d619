package io.unico.sdk.capture

/** The sources call OzActionMapper by this name too. */
typealias ActionMapper = OzActionMapper
