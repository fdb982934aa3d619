package com.adyen.threeds2.internal.result

import android.util.Base64
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType
import com.adyen.threeds2.internal.result.models.TransactionIdentifiers
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The result code, field, identifiers and version of a failed challenge, as Base64 of their JSON. */
fun getBase64EncodedAdditionalDetails(
    resultCode: ResultCode?,
    messageField: MessageField?,
    identifiers: TransactionIdentifiers,
    messageVersion: String?
): String {
    val json = buildJsonObject {
        put("resultCode", resultCode?.name)
        put("messageField", messageField?.key)
        put("sdkTransID", identifiers.getSdkTransactionId())
        put("threeDSServerTransID", identifiers.getServerTransactionId())
        put("acsTransID", identifiers.getAcsTransactionId())
        put("messageVersion", messageVersion)
    }
    return Base64.encodeToString(json.toString().toByteArray(), Base64.NO_WRAP)
}

/** The result code of an ACS error code, or null for one without its own. */
fun toResultCode(errorCode: String?): ResultCode? = when (errorCode) {
    ErrorType.MESSAGE_RECEIVED_INVALID.code -> ResultCode.INVALID_MESSAGE_TYPE
    ErrorType.REQUIRED_DATA_ELEMENT_MISSING.code -> ResultCode.MISSING_FIELD
    ErrorType.DATA_ELEMENT_INVALID_FORMAT.code -> ResultCode.INVALID_FIELD
    else -> null
}
