package io.unico.liveness.sdk.exceptions

import io.unico.liveness.sdk.core.OzLivenessResultCode

class NoNetworkException : OzException(OzLivenessResultCode.LICENSE_SERVER_NO_CONNECTION, "No network connection")
