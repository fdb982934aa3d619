package io.unico.liveness.sdk.core

interface Cancelable {
    fun cancel()
}
