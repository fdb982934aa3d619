package io.unico.liveness.sdk.media

import android.graphics.ImageFormat
import android.media.Image
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.customization.OzConfig
import java.io.File
import java.nio.ByteBuffer

/**
 * The camera's frame output (an ImageReader's surface, or PodiumImageAnalyzer on CameraX): each
 * YUV frame is copied into an NV12Image for the listener, and while a Recorder runs, also encoded
 * to H.264 into its MP4 file. The planes are copied by the native library.
 */
internal class ImageCapture(
    private val width: Int,
    private val height: Int,
    private val config: OzConfig,
    private val notifyListener: Boolean,
    private val listener: (NV12Image) -> Unit,
) {
    private val thread = HandlerThread("ImageCapture").also { it.start() }
    private val reader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 3)
    @Volatile
    private var recorder: Recorder? = null

    val surface: Surface get() = reader.surface

    init {
        reader.setOnImageAvailableListener({ reader ->
            reader.acquireLatestImage()?.use(::onImage)
        }, Handler(thread.looper))
    }

    /** Takes one YUV frame of the camera: from the reader, or from CameraX's image analysis. */
    fun onImage(image: Image) {
        val frame = NV12Image(width, height, toNV12(image), image.timestamp)
        recorder?.encode(frame)
        if (notifyListener) listener(frame)
    }

    private fun toNV12(image: Image): ByteArray {
        val out = ByteArray(width * height * 3 / 2)
        val target = ByteBuffer.wrap(out)
        val (y, u, v) = image.planes
        val yBytes = ByteArray(y.buffer.remaining()).also { y.buffer.get(it) }
        NativeLibWrapper.copyPlane(yBytes, 0, y.rowStride, y.pixelStride, target, width, 1, width, height)
        val uBytes = ByteArray(u.buffer.remaining()).also { u.buffer.get(it) }
        val vBytes = ByteArray(v.buffer.remaining()).also { v.buffer.get(it) }
        target.position(width * height)
        NativeLibWrapper.copyPlane(uBytes, 0, u.rowStride, u.pixelStride, target.slice(), width, 2, width / 2, height / 2)
        target.position(width * height + 1)
        NativeLibWrapper.copyPlane(vBytes, 0, v.rowStride, v.pixelStride, target.slice(), width, 2, width / 2, height / 2)
        return out
    }

    fun recordVideo(file: File, bitrate: Int, frameRate: Int, orientation: Int, errorHandler: ErrorHandler): Recorder =
        Recorder(file, bitrate, frameRate, orientation, errorHandler).also { recorder = it }

    fun release() {
        recorder?.release()
        reader.close()
        thread.quitSafely()
    }

    /** Encodes the frames that it is given into an MP4 file until it is released. */
    inner class Recorder(file: File, bitrate: Int, frameRate: Int, orientation: Int, private val errorHandler: ErrorHandler) {
        private val codec: MediaCodec
        private val muxer = MediaMuxer(file.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        private var track = -1
        private var firstTimestampNs = -1L

        init {
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
                setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            }
            encoderName = encoders.firstOrNull { it !in config.encodersBanned }
            codec = MediaCodec.createByCodecName(encoderName ?: throw IllegalStateException("No H.264 encoder"))
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            muxer.setOrientationHint(orientation)
        }

        @Synchronized
        fun encode(frame: NV12Image) = runCatching {
            if (firstTimestampNs < 0) firstTimestampNs = frame.timestampNs
            val index = codec.dequeueInputBuffer(10_000)
            if (index >= 0) {
                codec.getInputBuffer(index)!!.put(frame.data)
                codec.queueInputBuffer(index, 0, frame.data.size, (frame.timestampNs - firstTimestampNs) / 1000, 0)
            }
            drain()
        }.onFailure { errorHandler.onError(it) }

        private fun drain() {
            val info = MediaCodec.BufferInfo()
            while (true) {
                val index = codec.dequeueOutputBuffer(info, 0)
                when {
                    index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        track = muxer.addTrack(codec.outputFormat)
                        muxer.start()
                    }
                    index < 0 -> return
                    else -> {
                        if (track >= 0 && info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                            muxer.writeSampleData(track, codec.getOutputBuffer(index)!!, info)
                        }
                        codec.releaseOutputBuffer(index, false)
                    }
                }
            }
        }

        @Synchronized
        fun release() {
            recorder = null
            runCatching { codec.stop() }
            codec.release()
            if (track >= 0) runCatching { muxer.stop() }
            muxer.release()
        }
    }

    companion object {
        /** The H.264 encoders of the device. */
        val encoders: List<String>
            get() = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
                .filter { it.isEncoder && MediaFormat.MIMETYPE_VIDEO_AVC in it.supportedTypes }
                .map { it.name }

        /** The encoder of the last recording: the first one that the A/B flags don't ban. */
        var encoderName: String? = null
            private set
    }
}
