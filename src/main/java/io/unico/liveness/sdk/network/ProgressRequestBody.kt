package io.unico.liveness.sdk.network

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * A request body of the given bytes that reports the share written, in percent, as it is sent.
 */
internal class ProgressRequestBody(
    private val bytes: ByteArray,
    private val updateProgress: (Int) -> Unit,
    private val contentType: MediaType = "application/octet-stream".toMediaType(),
) : RequestBody() {
    override fun contentType() = contentType

    override fun contentLength() = bytes.size.toLong()

    override fun writeTo(sink: BufferedSink) {
        var written = 0
        while (written < bytes.size) {
            val count = minOf(8192, bytes.size - written)
            sink.write(bytes, written, count)
            written += count
            updateProgress(written * 100 / bytes.size)
        }
    }
}
