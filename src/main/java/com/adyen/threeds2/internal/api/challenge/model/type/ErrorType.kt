package com.adyen.threeds2.internal.api.challenge.model.type

import com.adyen.threeds2.ProtocolErrorEvent
import com.adyen.threeds2.RuntimeErrorEvent
import com.adyen.threeds2.internal.api.challenge.model.ErrorMessageRequest
import com.adyen.threeds2.internal.api.challenge.model.MessageRequest
import com.adyen.threeds2.internal.event.ErrorMessageImpl
import com.adyen.threeds2.internal.event.ProtocolErrorEventImpl
import com.adyen.threeds2.internal.event.RuntimeErrorEventImpl
import com.adyen.threeds2.internal.result.MessageField
import com.adyen.threeds2.internal.result.ResultCode
import com.adyen.threeds2.internal.result.getBase64EncodedAdditionalDetails
import com.adyen.threeds2.internal.result.models.TransactionIdentifiers

/** The error message that tells the ACS of this error in answer to [request]. */
fun ErrorType.toErrorMessageRequest(request: MessageRequest, detail: String?): MessageRequest =
    ErrorMessageRequest(this, request, detail)

fun ErrorType.toProtocolErrorEvent(
    identifiers: TransactionIdentifiers,
    detail: String?,
    resultCode: ResultCode,
    messageField: MessageField,
    messageVersion: String?
): ProtocolErrorEvent = ProtocolErrorEventImpl(
    identifiers.getSdkTransactionId(),
    ErrorMessageImpl(identifiers.getSdkTransactionId(), code, null, detail),
    getBase64EncodedAdditionalDetails(resultCode, messageField, identifiers, messageVersion)
)

@Suppress("UNUSED_PARAMETER")
fun ErrorType.toRuntimeErrorEvent(
    identifiers: TransactionIdentifiers,
    detail: String?,
    resultCode: ResultCode,
    messageVersion: String?
): RuntimeErrorEvent = RuntimeErrorEventImpl(code, detail)
