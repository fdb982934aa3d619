package com.adyen.threeds2.internal.api.challenge.model

import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType
import com.adyen.threeds2.internal.api.challenge.model.type.MessageType
import com.adyen.threeds2.internal.api.getString
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException
import com.adyen.threeds2.internal.result.MessageField
import com.adyen.threeds2.internal.result.ResultCode
import com.adyen.threeds2.internal.result.models.TransactionIdentifiers
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * A message that the ACS sends back. fromJson gives the class of its message type.
 */
open class MessageResponse internal constructor(json: JsonObject) {
    val messageType: MessageType
    val messageVersion: String? = json.text("messageVersion")
    val transactionIdentifiers =
        TransactionIdentifiers(json.text("sdkTransID"), json.text("threeDSServerTransID"), json.text("acsTransID"))

    init {
        val type = json.getString(MessageField.MESSAGE_TYPE).getOrThrow()
        messageType = MessageType.of(type) ?: throw ThreeDS2ChallengeException(
            type.orEmpty(), ErrorType.MESSAGE_RECEIVED_INVALID, ResultCode.INVALID_MESSAGE_TYPE, MessageField.MESSAGE_TYPE
        )
    }

    open fun clear() = transactionIdentifiers.destroy()

    companion object {
        @JvmStatic
        fun fromJson(json: JsonObject): MessageResponse = when (json.text(MessageField.MESSAGE_TYPE.key)) {
            MessageType.CHALLENGE_RESPONSE.value -> ChallengeMessageResponse(json)
            MessageType.ERROR.value -> ErrorMessageResponse(json)
            else -> MessageResponse(json)
        }
    }
}

internal fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
