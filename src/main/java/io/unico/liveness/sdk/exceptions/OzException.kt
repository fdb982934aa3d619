package io.unico.liveness.sdk.exceptions

/**
 * An SDK error. apiErrorCode is one of OzLivenessResultCode's codes where one applies.
 */
open class OzException(val apiErrorCode: Int? = null, message: String? = null) : Exception(message) {
    constructor(message: String?) : this(null, message)
}
