package com.adyen.threeds2.internal.api.challenge.model

import com.adyen.threeds2.internal.api.challenge.model.type.MessageType
import com.adyen.threeds2.internal.result.models.TransactionIdentifiers
import com.adyen.threeds2.internal.util.DestroyableString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * A message that the SDK sends to the ACS. clear() destroys its identifiers and version.
 */
abstract class MessageRequest(
    val transactionIdentifiers: TransactionIdentifiers,
    messageVersion: String,
    val messageType: MessageType
) {
    val messageVersion = DestroyableString(messageVersion)
    var sdkCounterStoA = 0

    open fun toJson(): JsonObject = buildJsonObject {
        put("messageType", messageType.value)
        put("messageVersion", messageVersion.value)
        put("sdkTransID", transactionIdentifiers.getSdkTransactionId())
        put("threeDSServerTransID", transactionIdentifiers.getServerTransactionId())
        put("acsTransID", transactionIdentifiers.getAcsTransactionId())
        put("sdkCounterStoA", sdkCounterStoA.toString().padStart(3, '0'))
    }

    open fun clear() {
        transactionIdentifiers.destroy()
        messageVersion.destroy()
    }
}
