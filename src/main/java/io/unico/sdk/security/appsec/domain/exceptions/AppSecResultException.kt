/*
 * Singleton failure kinds for the app security result; being sealed, a when over them needs no
 * else branch.
 */
package io.unico.sdk.security.appsec.domain.exceptions

sealed class AppSecResultException : Exception() {
    object UnknownResponse : AppSecResultException()
    object NetworkFailed : AppSecResultException()
    object SecurityResultFailed : AppSecResultException()
    object AuthenticationFailed : AppSecResultException()
    object Unknown : AppSecResultException()
}
