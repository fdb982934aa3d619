package io.unico.liveness.sdk.core

import android.content.Context

/**
 * Holds the application context that OzLivenessSDK.init was given.
 */
internal object CoreInternal {
    lateinit var context: Context

    val applicationContext: Context? get() = if (::context.isInitialized) context else null
}
