package com.adyen.threeds2.internal.api.challenge.model

import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException
import com.adyen.threeds2.internal.result.ResultCode
import kotlinx.serialization.json.JsonObject

/**
 * A challenge response (CRes): the next challenge, or the end of the challenge with its status.
 */
class ChallengeMessageResponse internal constructor(json: JsonObject) : MessageResponse(json) {
    val acsCounterAtoS: Int = json.text("acsCounterAtoS")?.toIntOrNull()
        ?: throw ThreeDS2ChallengeException("acsCounterAtoS", ErrorType.DATA_ELEMENT_INVALID_FORMAT, ResultCode.INVALID_FIELD)
    val isChallengeCompleted = json.text("challengeCompletionInd") == "Y"
    val transStatus: String? = json.text("transStatus")
    val challenge: Challenge? = if (isChallengeCompleted) null else Challenge.fromJson(json)
}
