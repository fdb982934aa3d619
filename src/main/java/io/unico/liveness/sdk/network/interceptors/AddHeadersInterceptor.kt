/*
 * Adds device, app and SDK identification headers to each outgoing request. Each request also gets
 * a fresh random trace ID, which LoggingInterceptor later reads to tie its log entries together.
 */
package io.unico.liveness.sdk.network.interceptors

import android.os.Build

import io.unico.liveness.sdk.core.CoreInternal
import io.unico.liveness.sdk.system.DeviceInfo

import java.util.UUID

import okhttp3.Interceptor
import okhttp3.Response

internal class AddHeadersInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Uses the brand unless it is empty or equals Build.UNKNOWN, then the manufacturer if
        // non-empty, else Build.UNKNOWN. For example, an empty brand with manufacturer "X" and
        // model "Y" gives "X Y".
        val deviceBrand =
            DeviceInfo.brand.takeIf { it.isNotEmpty() && it != Build.UNKNOWN }
                ?: DeviceInfo.manufacturer.takeIf { it.isNotEmpty() } ?: Build.UNKNOWN

        val deviceModel = DeviceInfo.model.takeIf { it.isNotEmpty() } ?: Build.UNKNOWN
        // The context may be null; the locale, app identifier and bundle ID headers are then sent
        // as empty strings.
        val ctx = CoreInternal.applicationContext

        // addHeader appends, so a request that already carries one of these names ends up with two
        // values for it.
        val newRequest = chain.request().newBuilder()
            .addHeader("X-Lamb-Device-Platform", "android")
            .addHeader("X-Lamb-Device-OS-Version", Build.VERSION.RELEASE)
            .addHeader("X-Lamb-Device-Family", "$deviceBrand $deviceModel")
            .addHeader("X-Lamb-Device-Locale", ctx?.resources?.configuration?.locale?.language ?: "")
            .addHeader("X-Lamb-App-Identifier", ctx?.packageName ?: "")
            .addHeader("X-Lamb-App-Version", "8.5.3")
            .addHeader("X-Lamb-App-Build", "80503")
            .addHeader("X-Lamb-OZSDK-Version", "8.5.3")
            .addHeader("X-Forensic-SDK-Version", "8.5.3")
            .addHeader("X-Forensic-SDK-Build", "80503")
            .addHeader("X-Forensic-SDK-Bundle-ID", ctx?.packageName ?: "")
            .addHeader("X-Lamb-TraceID", UUID.randomUUID().toString())
            .build()

        return chain.proceed(newRequest)
    }
}
