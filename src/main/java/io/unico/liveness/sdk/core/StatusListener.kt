package io.unico.liveness.sdk.core

import io.unico.liveness.sdk.exceptions.OzException

/**
 * Receives the result of an asynchronous SDK call: its value, or the error as an OzException.
 */
interface StatusListener<T> {
    fun onSuccess(result: T)
    fun onError(error: OzException)
}

internal fun <T> statusListener(onSuccess: (T) -> Unit, onError: (OzException) -> Unit) = object : StatusListener<T> {
    override fun onSuccess(result: T) = onSuccess(result)
    override fun onError(error: OzException) = onError(error)
}
