/*
 * Represents an outcome as either a wrapped value or a failure that carries a result code, a
 * cause, a message field and transaction identifiers.
 */
package com.adyen.threeds2.internal.result

import com.adyen.threeds2.internal.result.models.TransactionIdentifiers

internal sealed interface Result<out T> {
    data class Success<T>(val value: T) : Result<T>
    /**
     * Typed as Result<Nothing>, so through the covariant out parameter one Failure fits any
     * Result<T>.
     */
    data class Failure(
        val resultCode: ResultCode,
        val cause: Throwable,
        val messageField: MessageField = MessageField.NONE,
        val transactionIdentifiers: TransactionIdentifiers = TransactionIdentifiers()
    ) : Result<Nothing>

    /**
     * Rethrows the stored cause itself, so callers catch the original exception type.
     */
    fun getOrThrow(): T = when (this) {
        is Success<T> -> value
        is Failure -> throw cause
    }
}
