package com.adyen.threeds2.internal.api.challenge.model

import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType
import com.adyen.threeds2.internal.api.challenge.model.type.MessageType
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * An error message (Erro) that the SDK sends in answer to [request]'s exchange.
 */
class ErrorMessageRequest(private val errorType: ErrorType, request: MessageRequest, private val errorDetail: String?) :
    MessageRequest(request.transactionIdentifiers.copy(), request.messageVersion.value ?: "", MessageType.ERROR) {
    private val errorMessageType = request.messageType

    override fun toJson(): JsonObject = JsonObject(
        super.toJson() + mapOf(
            "errorCode" to JsonPrimitive(errorType.code),
            "errorComponent" to JsonPrimitive("C"),
            "errorDetail" to JsonPrimitive(errorDetail),
            "errorMessageType" to JsonPrimitive(errorMessageType.value)
        )
    )
}
