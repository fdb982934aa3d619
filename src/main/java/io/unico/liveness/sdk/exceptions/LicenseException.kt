package io.unico.liveness.sdk.exceptions

import io.unico.liveness.sdk.core.OzLivenessResultCode

/**
 * A licence that could not be read or was refused; until a licence passes, the SDK has none.
 */
class LicenseException(message: String?) : OzException(OzLivenessResultCode.LICENSE_NOT_INITIALIZED, message)
