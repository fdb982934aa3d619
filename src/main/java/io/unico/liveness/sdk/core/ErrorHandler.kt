package io.unico.liveness.sdk.core

interface ErrorHandler {
    fun onError(throwable: Throwable)
}
