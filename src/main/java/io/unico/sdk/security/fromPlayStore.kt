package io.unico.sdk.security

/** A step that takes an input and gives a result, as HavenStorage does. */
interface fromPlayStore<I, V, R> {
    fun getViewModel(input: I?): R
}
