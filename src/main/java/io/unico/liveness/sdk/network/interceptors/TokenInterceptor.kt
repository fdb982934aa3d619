/*
 * Sets an access-token header on each request and first refreshes the token through the
 * unauthenticated API when it is close to expiry. The token is mutable state shared by all calls.
 * The synchronized block lets only one thread refresh at a time, and threads waiting behind it
 * then pick up the stored new token.
 */
package io.unico.liveness.sdk.network.interceptors

import io.unico.liveness.sdk.network.api.OzForensicsAPI
import io.unico.liveness.sdk.network.model.RefreshTokenRequest
import io.unico.liveness.sdk.network.model.Token

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

internal class TokenInterceptor(
    private val nonAuthAPI: OzForensicsAPI,
    private var token: Token
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val newToken = synchronized(this) {
            (if (isTokenRefreshNeeded(chain.request().url) && isTokenExpired(token)) {
                // Blocks the OkHttp thread until the refresh returns; an exception from the
                // refresh propagates out of intercept. The !! holds because isTokenExpired is true
                // only when expireToken is non-null.
                runBlocking(Dispatchers.IO) {
                    nonAuthAPI.refreshToken(
                        token.accessToken,
                        RefreshTokenRequest(token.expireToken!!)
                    )
                }.let {
                    Token(
                        accessToken = it.accessToken,
                        expireToken = it.expireToken,
                        expireDate = it.expireDate?.toLong()
                    )
                }
            } else {
                token
            })
                .also { token = it }
        }

        val response = chain.proceed(
            chain.request().newBuilder()
                .header("X-Forensic-Access-Token", newToken.accessToken).build()
        )

        return response
    }

    /**
     * Requests to ab-testings-configs reuse the current token even when it is expired.
     */
    private fun isTokenRefreshNeeded(url: HttpUrl) =
        !url.toString().endsWith("/api/ab-testings-configs")

    private fun isTokenExpired(token: Token?): Boolean {
        return token?.let {
            // expireDate is compared in epoch seconds, and a token counts as expired when 5000
            // seconds or fewer remain. For example, expireDate = now + 4000 triggers a refresh. A
            // null token or a null expireDate gives false.
            it.expireDate?.minus(
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
            )?.let { tokenLifeTimeSecs ->
                it.expireToken != null && tokenLifeTimeSecs <= 5000L
            }
        } ?: false
    }
}
