/*
 * Builds a nullable payload string on a background dispatcher, then hands it to a callback on a
 * second dispatcher.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AsyncPayloadBuilder private constructor(
    private val workDispatcher: CoroutineDispatcher,
    private val resultDispatcher: CoroutineDispatcher
) {

    /**
     * Default wiring: build on IO, call back on Main.
     */
    constructor() : this(Dispatchers.IO, Dispatchers.Main)

    // Builds the payload on the work dispatcher and hands it to the callback on the result dispatcher.
    fun buildAsync(
        purpose: Map<String, Any>,
        token: String,
        params: PayloadParams?,
        status: UnicoCheckLoaderloadSdkInjections17,
        callback: PayloadCallback
    ) {
        // Each call makes a new scope, so nothing here cancels or awaits the job.
        CoroutineScope(workDispatcher).launch {
            val result = buildPayload(purpose, token, params, status)

            withContext(resultDispatcher) {
                callback.invoke(result)
            }
        }
    }

    /**
     * Non-null params selects ParamsPayloadBuilder, which never receives token or status; null
     * params falls back to DefaultPayloadBuilder.
     */
    private fun buildPayload(
        purpose: Map<String, Any>,
        token: String,
        params: PayloadParams?,
        status: UnicoCheckLoaderloadSdkInjections17
    ): String? =
        if (params != null) ParamsPayloadBuilder.build(purpose, params)
        else DefaultPayloadBuilder.build(purpose, token, status)
}
