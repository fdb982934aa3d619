package com.adyen.threeds2.internal.api

import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException
import com.adyen.threeds2.internal.result.MessageField
import com.adyen.threeds2.internal.result.Result
import com.adyen.threeds2.internal.result.ResultCode
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** The field's string, or null when absent; a field of another type fails. */
internal fun JsonObject.getOptString(field: MessageField): Result<String?> {
    val value = this[field.key] ?: return Result.Success(null)
    return if (value is JsonPrimitive && value.isString) Result.Success(value.content)
    else Result.Failure(ResultCode.INVALID_FIELD, ThreeDS2ChallengeException(field.key,
            ErrorType.DATA_ELEMENT_INVALID_FORMAT, ResultCode.INVALID_FIELD, field), field)
}

/** The field's string; an absent field fails. */
internal fun JsonObject.getString(field: MessageField): Result<String?> {
    val result = getOptString(field)
    return if (result is Result.Success && result.value == null) Result.Failure(ResultCode.MISSING_FIELD,
            ThreeDS2ChallengeException(field.key, ErrorType.REQUIRED_DATA_ELEMENT_MISSING, ResultCode.MISSING_FIELD, field), field)
    else result
}
