package com.adyen.threeds2.internal.api.challenge.model

import com.adyen.threeds2.internal.api.challenge.input.ChallengeInput
import com.adyen.threeds2.internal.api.challenge.model.type.MessageType
import com.adyen.threeds2.internal.result.models.TransactionIdentifiers
import com.adyen.threeds2.internal.util.DestroyableString
import io.unico.sdk.capture.HiddenClasses
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * A challenge request (CReq): the first of a challenge, or one carrying the cardholder's input.
 * Its static helper stands in for the obfuscator's decoder, which these sources don't hold.
 */
class ChallengeMessageRequest(
    transactionIdentifiers: TransactionIdentifiers,
    threeDSRequestorAppURL: String?,
    messageVersion: String,
    val challengeInput: ChallengeInput?,
    val additionalData: DestroyableString?
) : MessageRequest(transactionIdentifiers, messageVersion, MessageType.CHALLENGE_REQUEST) {
    val threeDSRequestorAppURL = threeDSRequestorAppURL?.let { DestroyableString(it) }

    override fun toJson(): JsonObject =
        JsonObject(super.toJson() + ("threeDSRequestorAppURL" to JsonPrimitive(threeDSRequestorAppURL?.value)))

    override fun clear() {
        super.clear()
        threeDSRequestorAppURL?.destroy()
        additionalData?.destroy()
    }

    companion object {
        @JvmStatic
        fun advance(state: Any?, next: Any?): Unit = throw HiddenClasses.missingDecoder("advance")
    }
}
