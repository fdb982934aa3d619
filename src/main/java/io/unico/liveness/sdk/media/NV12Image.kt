package io.unico.liveness.sdk.media

/** A camera frame in NV12: the Y plane, then interleaved U and V at half resolution. */
class NV12Image(val width: Int, val height: Int, val data: ByteArray, val timestampNs: Long)
