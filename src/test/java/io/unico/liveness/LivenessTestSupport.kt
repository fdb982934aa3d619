package io.unico.liveness

import android.content.Context
import android.os.Looper
import android.util.Base64
import org.robolectric.RuntimeEnvironment
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload
import java.io.File
import org.robolectric.Shadows.shadowOf

val context: Context get() = RuntimeEnvironment.getApplication()

/** Keeps what a StatusListener was given. */
class Recorder<T> : StatusListener<T> {
    @Volatile
    var result: Result<T>? = null

    override fun onSuccess(result: T) {
        this.result = Result.success(result)
    }

    override fun onError(error: OzException) {
        result = Result.failure(error)
    }

    /** Runs the main looper until the listener has been called. */
    fun await(): Result<T> = awaitMain { result }
}

fun <T> awaitMain(value: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** A licence file for the app ids, expiring that many seconds from now. */
internal fun licenceFile(appIds: List<String>, expiresInSeconds: Long): LicenseSource.LicenseFilePath {
    val payload = """{"app_ids":[${appIds.joinToString { "\"$it\"" }}],""" +
        """"expires":${System.currentTimeMillis() / 1000 + expiresInSeconds},"features":{"watermark":true}}"""
    val encoded = Base64.encodeToString(payload.toByteArray(), Base64.NO_WRAP)
    val file = File.createTempFile("licence", ".json", context.cacheDir)
    file.writeText("""{"payload":"$encoded","signature":"c2lnbmF0dXJl","public_key":"a2V5"}""")
    return LicenseSource.LicenseFilePath(file.path)
}

/** OzLivenessSDK.init with the licences: the refusal that the listener got. */
internal fun initRefused(vararg sources: LicenseSource): OzException {
    val listener = Recorder<LicensePayload>()
    OzLivenessSDK.init(context, sources.toList(), listener)
    return listener.await().exceptionOrNull() as OzException
}
