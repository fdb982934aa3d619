package com.adyen.threeds2.internal.event

import com.adyen.threeds2.ErrorMessage

/**
 * Implementation of [ErrorMessage].
 */
class ErrorMessageImpl(
    val transactionId: String?,
    val errorCode: String?,
    val errorDescription: String?,
    val errorDetail: String?
) : ErrorMessage
