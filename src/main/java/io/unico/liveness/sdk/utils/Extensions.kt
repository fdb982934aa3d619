package io.unico.liveness.sdk.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.RectF
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Base64
import android.util.Size
import android.util.TypedValue
import com.google.gson.Gson
import java.io.File
import java.security.MessageDigest
import java.util.Locale

internal val gson = Gson()

/** Width and height swapped. */
internal fun Size.reversed() = Size(height, width)

/** The Base64 body of a PEM public key: its header and footer lines and whitespace removed. */
internal fun String?.preparedPublicKey(): String = orEmpty()
    .replace("-----BEGIN PUBLIC KEY-----", "")
    .replace("-----END PUBLIC KEY-----", "")
    .replace(Regex("\\s"), "")

internal fun String?.toBase64Bytes(): ByteArray = Base64.decode(orEmpty(), Base64.DEFAULT)

/** This context with the given locale, or this context itself when there is none. */
internal fun Context.applyLocale(locale: Locale?): Context {
    locale ?: return this
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(locale)
    return createConfigurationContext(configuration)
}

/** This many dp in pixels. */
internal fun Number.toDp(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics)

internal fun Number.toIntDp(context: Context): Int = toDp(context).toInt()

internal fun Number.toPx(context: Context): Float = toDp(context)

/** Maps a rectangle from an image of analyzedSize onto the preview rectangle that shows it. */
internal fun RectF.mapToPreview(analyzedSize: Size, preview: Rect): RectF {
    val scaleX = preview.width().toFloat() / analyzedSize.width
    val scaleY = preview.height().toFloat() / analyzedSize.height
    return RectF(
        preview.left + left * scaleX, preview.top + top * scaleY,
        preview.left + right * scaleX, preview.top + bottom * scaleY,
    )
}

/** Mirrors the rectangle around the vertical line x = centerX. */
internal fun RectF.flipHorizontal(centerX: Int) = RectF(2f * centerX - right, top, 2f * centerX - left, bottom)

/** The file's digest as lower-case hex. */
internal fun calculateHash(file: File, algorithm: String = "MD5"): String =
    MessageDigest.getInstance(algorithm).digest(file.readBytes()).joinToString("") { "%02x".format(it) }

internal fun isNetworkAvailable(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}
