package com.adyen.threeds2.internal.api.challenge.model

import kotlinx.serialization.json.JsonObject

/**
 * An error message (Erro) from the ACS.
 */
class ErrorMessageResponse internal constructor(json: JsonObject) : MessageResponse(json) {
    val errorCode: String? = json.text("errorCode")
    val errorDescription: String? = json.text("errorDescription")
    val errorDetail: String? = json.text("errorDetail")
}
