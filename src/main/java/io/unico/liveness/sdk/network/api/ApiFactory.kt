/*
 * Builds Retrofit clients for the forensics and license APIs on OkHttp clients that all start from
 * one base setup: a header interceptor, then a logging interceptor, then 90-second connect, read
 * and write timeouts. The authenticated client adds a TokenInterceptor. That interceptor is handed
 * a second client that has no token handling, so refresh calls do not pass back through it. The
 * license client cuts the timeouts to 10 seconds.
 */
package io.unico.liveness.sdk.network.api

import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.core.CoreInternal
import io.unico.liveness.sdk.network.OzConnection
import io.unico.liveness.sdk.network.interceptors.AddHeadersInterceptor
import io.unico.liveness.sdk.network.interceptors.LoggingInterceptor
import io.unico.liveness.sdk.network.interceptors.TokenInterceptor
import io.unico.liveness.sdk.network.model.Token
import io.unico.liveness.sdk.utils.gson

import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object ApiFactory {
    internal fun create(connection: OzConnection, token: Token): OzForensicsAPI {
        // The token interceptor receives this API for refreshing. Because TokenInterceptor is
        // added after the base interceptors, the logging step sees each request before the
        // access-token header is set.
        val nonAuthAPI = createNonAuthApi(connection.baseUrl)

        return Retrofit.Builder()
            .baseUrl(connection.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(
                getOkHttpClientBuilder()
                    .addInterceptor(TokenInterceptor(nonAuthAPI, token))
                    .build()
            )
            .build()
            .create(OzForensicsAPI::class.java)
    }

    internal fun createNonAuthApi(baseUrl: String): OzForensicsAPI {
        return Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(getOkHttpClientBuilder().build())
            .build()
            .create(OzForensicsAPI::class.java)
    }

    internal fun createLicenseApi(baseUrl: String): OzLicenseAPI {
        return Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(
                getOkHttpClientBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build()
            )
            .build()
            .create(OzLicenseAPI::class.java)
    }

    /**
     * A new builder is returned on each call, so interceptors added for one client never appear on
     * another.
     */
    private fun getOkHttpClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .addInterceptor(AddHeadersInterceptor())
        .addInterceptor(LoggingInterceptor())
        .connectTimeout(90, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .writeTimeout(90, TimeUnit.SECONDS)

    /**
     * Builds a trust manager that trusts the certificate bundled as a raw resource together with
     * every issuer the platform default trust manager accepts.
     */
    private fun getTrustManagerFactory(): TrustManagerFactory {
        val isgrootx1 = CoreInternal.context.resources.openRawResource(
            R.raw.isrgrootx1
        ).bufferedReader().readText()
        val cf = CertificateFactory.getInstance("X.509")
        val certificate = cf.generateCertificate(
            ByteArrayInputStream(isgrootx1.toByteArray(StandardCharsets.UTF_8))
        )
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // An empty keystore must be loaded with nulls before entries can be set; otherwise
        // setCertificateEntry throws KeyStoreException.
        keyStore.load(null, null)
        keyStore.setCertificateEntry("isrg_root", certificate)

        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the system default trust store.
        tmf.init(null as KeyStore?)

        val trustManagers = tmf.trustManagers
        // This cast throws ClassCastException if the first trust manager is not an
        // X509TrustManager.
        val x509TrustManager = trustManagers[0] as X509TrustManager
        val acceptedIssuers = x509TrustManager.acceptedIssuers
        // The numeric aliases "0", "1" and so on cannot collide with "isrg_root".
        acceptedIssuers.forEachIndexed { index, cert ->
            keyStore.setCertificateEntry("$index", cert)
        }

        return TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply {
            init(keyStore)
        }
    }
}
