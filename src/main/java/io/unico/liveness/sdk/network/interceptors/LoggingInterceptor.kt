/*
 * Writes each request and its outcome to the SDK journal and otherwise passes the call through
 * unchanged. The trace ID set earlier in the chain links request and response entries.
 * Event-session calls are not journaled, and authorize payloads are kept out of the log.
 */
package io.unico.liveness.sdk.network.interceptors

import io.unico.liveness.sdk.logging.JournalEntry
import io.unico.liveness.sdk.logging.OzLogger

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response

import okio.Buffer

internal class LoggingInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val httpUrl = originalRequest.url
        val traceId = originalRequest.header("X-Lamb-TraceID")
        // Ignore event_sessions requests
        val ignoreEventSession = httpUrl.toString().endsWith("/api/event_sessions")
        val containsAuth = httpUrl.toString().contains("/api/authorize")

        if (!ignoreEventSession) {
            OzLogger.logJournal(
                JournalEntry.Event.REQUEST,
                context = JournalEntry.Context(
                    url = httpUrl.toString(),
                    httpMethod = originalRequest.method,
                    body = originalRequest.body?.takeIf {
                        // MediaType equality compares the whole type string, so a body typed
                        // "application/json; charset=utf-8" fails this check and is logged as
                        // null.
                        httpUrl.toString().contains("/api/authorize").not() &&
                                it.contentType() == "application/json".toMediaType()
                    }?.runCatching {
                        // The body is copied into a throwaway buffer. runCatching turns any
                        // failure here into a null body, so logging never aborts the request.
                        Buffer().use { buffer ->
                            originalRequest.body?.writeTo(buffer)
                            buffer.readUtf8().also {
                                buffer.clear()
                            }
                        }
                    }?.getOrNull(),
                    traceId = traceId
                )
            )
        }

        return runCatching {
            chain.proceed(originalRequest)
        }.onSuccess { response ->
            val responseStr = response.peekBody(2048).string()
            if (ignoreEventSession) return@onSuccess

            if (response.isSuccessful) {
                OzLogger.logJournal(
                    JournalEntry.Event.RESPONSE,
                    context = JournalEntry.Context(
                        traceId = traceId,
                        responseBody = if (containsAuth) {
                            "<<confidential data deleted>>"
                        } else {
                            responseStr
                        }
                    )
                )
            } else {
                // A non-2xx response is logged as an error with its status code and also written
                // to the general log.
                OzLogger.logError(
                    responseStr,
                    JournalEntry.Context.ErrorContext(code = response.code, traceId = traceId)
                )
                OzLogger.log("server", "request $httpUrl returned error: $responseStr")
            }
        }.onFailure { throwable ->
            if (ignoreEventSession) return@onFailure

            // The failure is logged, and getOrThrow then rethrows the original exception to the
            // caller.
            OzLogger.logError(throwable.message, JournalEntry.Context.ErrorContext(traceId = traceId))
            OzLogger.log("server", "request $httpUrl failed with error: ${throwable.message}")
        }.getOrThrow()
    }
}
