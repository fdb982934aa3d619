/*
 * Turns a list of captured media into a MediaPayload of Base64 text: an optional best-shot image
 * from the first item and one encoded video per item, each under a key numbered from one. Any
 * non-video item triggers the error callback and is skipped. Key strings come from decode, which
 * rebuilds characters from a shared table through reflected helpers cached in ReflectionCache,
 * with counters kept in the companion between calls.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import java.io.File
import java.lang.reflect.Method
import kotlin.math.sign

class MediaPayloadBuilder(
    private val medias: List<OzAbstractMedia>,
    private val onErrorCallback: () -> Unit
) {

    /**
     * The payload is built in one pass over medias, so item order fixes both the best shot and the
     * frame numbering.
     */
    fun buildPayload() : MediaPayload {
        // Stays empty unless the first item is a video with a non-null bestShotPath.
        var bestShotBase64 = ""
        val referenceBase64ByFrame: MutableMap<String, Map<String, String>> = mutableMapOf()

        // A non-video item still uses up its index, so with a non-video first item the videos that
        // follow keep keys numbered from 2 and no best shot is taken.
        medias.forEachIndexed { index, media ->
            if (media !is OzAbstractMedia.OzVideo) {
                onErrorCallback()
                return@forEachIndexed
            }

            // Only the first item is consulted for the best shot; later bestShotPath values are
            // ignored.
            if (index == 0) {
                media.bestShotPath?.let {
                    bestShotBase64 = encodeFile(it)
                }
            }

            // The suffix is index + 1, so the third item gets a key ending in 3; repeated keys
            // would overwrite earlier entries.
            val frameKey = decode("", intArrayOf(), true).intern() + (index + 1)
            val frameEntry: MutableMap<String, String> = mutableMapOf()
            // Each frame entry holds a single key mapped to the whole video file, read fully into
            // memory before encoding.
            frameEntry[decode("", intArrayOf(), true).intern()] = encodeFile(media.videoPath)
            referenceBase64ByFrame[frameKey] = frameEntry
        }

        return MediaPayload(
            bestShotBase64,
            referenceBase64ByFrame,
        )
    }

    private fun encodeFile(path: String): String {
        // Reads the entire file; a missing or unreadable path throws out of buildPayload.
        return Base64Encoder.encode(File(path).readBytes())
    }

    companion object {
        /**
         * Added byte by byte in methodName; when null, methodName adds the start cursor to the
         * first byte instead.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed = 245
        /**
         * decodeCounterA and decodeCounterB persist in the companion across every decode call, so
         * the parity checks in decode depend on earlier calls.
         */
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var charTable: CharArray = charArrayOf()

        lateinit var tag: String

        init {
            // Runs once when the companion is first used, before any buildPayload call can reach
            // decode.
            tag = decode("", intArrayOf(), true).intern()
        }

        // Reflection failures surface as their underlying cause.
        private inline fun <T> unwrapped(block: () -> T): T {
            try {
                return block()
            } catch (e: Throwable) {
                // Rethrows the wrapped cause when there is one, so callers see the reflected
                // method's own exception rather than its invocation wrapper.
                throw e.cause ?: e
            }
        }

        /**
         * Looks the Method up by integer key and runs lookup only on a miss, storing the result so
         * later calls skip class loading.
         */
        private fun cachedMethod(key: Int, lookup: () -> Method): Method {
            var method = ReflectionCache.methodCache.get(key)
            if (method == null) {
                method = lookup()
                ReflectionCache.methodCache.put(key, method)
            }
            return method as Method
        }

        // Rebuilds a string from the shared character table using the given offsets and transforms.
        private fun decode(source: String?, params: IntArray, reverse: Boolean): String {
            // Non-null source supplies one flag byte per output character, selecting the mixing
            // method below.
            val flags = source?.toByteArray(charset(""))
            val state = DecodeState()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable

            // With decodeCounterB at its start value 1 the step is 42, which is even, so the
            // conversion starts at index 0; an odd step would leave slot 0 of converted unset.
            val tableStep = decodeCounterB + 41
            decodeCounterA = tableStep % 128
            val converted = CharArray(table.size)
            var tableIndex = if (tableStep % 2 != 0) 1 else 0
            while (tableIndex < table.size) {
                val current = table[tableIndex]
                // Each table character is passed through a one-argument reflected method, and the
                // results replace the table for this call only.
                converted[tableIndex] = unwrapped {
                    cachedMethod(192865687) {
                        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.loadClass(
                            28 - TextUtils.indexOf("", "", 0),
                            2762 - TextUtils.getCapsMode("", 0, 0),
                            (1 - actionKeyTimeout.sign).toChar()
                        ) as Class<*>
                        owner.getMethod(methodName(55, 0, 0), Int::class.javaPrimitiveType)
                    }.invoke(null, current.code) as Char
                }
                tableIndex++
            }
            table = converted

            var chars = CharArray(length)
            // Takes length characters starting at offset from the converted table, which must hold
            // offset + length entries.
            System.arraycopy(table, offset, chars, 0, length)

            if (flags != null) {
                val flagStep = decodeCounterA + 59
                decodeCounterB = flagStep % 128
                val mixed = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (state.index < length) {
                    val position = state.index
                    val current = chars[state.index]
                    // A flag of 1 picks one two-argument reflected method, any other byte the
                    // other; both also receive the previous output character, so each result
                    // depends on the one before it.
                    if (flags[state.index] == 1.toByte()) {
                        mixed[position] = unwrapped {
                            cachedMethod(-906496827) {
                                val realtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val owner = ReflectionCache.loadClass(
                                    realtimeNanos.sign + 52,
                                    (Process.getThreadPriority(0) + 20 shr 6) + 2387,
                                    (TextUtils.getOffsetAfter("", 0) + 38561).toChar()
                                ) as Class<*>
                                owner.getMethod(
                                    methodName(56, 0, 0),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                            }.invoke(null, current.code, previous.code) as Char
                        }
                    } else {
                        mixed[position] = unwrapped {
                            cachedMethod(1875659467) {
                                val owner = ReflectionCache.loadClass(
                                    TextUtils.indexOf("", '0') + 30,
                                    3113 - (Process.myTid() shr 22),
                                    (26766 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                                ) as Class<*>
                                owner.getMethod(
                                    methodName(54, 0, 0),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                            }.invoke(null, current.code, previous.code) as Char
                        }
                    }
                    // Carries this output forward as the second argument for the next position,
                    // starting from code 0 at position 0.
                    previous = mixed[state.index]
                    // Passes the shared state to a reflected method; the loop relies on that call
                    // to move state.index on.
                    unwrapped {
                        cachedMethod(266633811) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val minVolume = AudioTrack.getMinVolume()
                            val realtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val volumeSign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
                            val owner = ReflectionCache.loadClass(
                                zoomControlsTimeout.sign + 27,
                                volumeSign + 2095,
                                (1 - realtimeNanos.sign).toChar()
                            ) as Class<*>
                            owner.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                        }.invoke(null, state, state)
                    }
                    val advanceStep = decodeCounterA + 95
                    decodeCounterB = advanceStep % 128
                }
                chars = mixed
            }

            var index = 0
            if (rotation > 0) {
                val rotationStep = decodeCounterA + 119
                decodeCounterB = rotationStep % 128
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                // Rotates left by rotation: for length 5 and rotation 2, split is 3 and "abcde"
                // becomes "cdeab".
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }

            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    state.index = index
                    if (state.index >= length) {
                        break
                    }
                    // Mirrors positions, so index 0 takes the last character.
                    reversed[state.index] = chars[length - state.index - 1]
                    index = state.index + 1
                }
                chars = reversed
            }

            if (shift > 0) {
                var position = 0
                while (true) {
                    state.index = position
                    if (state.index >= length) {
                        break
                    }
                    val shiftStep = decodeCounterA + 67
                    decodeCounterB = shiftStep % 128
                    if (shiftStep % 2 == 0) {
                        chars[state.index] = chars[state.index] + params[4]
                        position = state.index
                        continue
                    }
                    // On an odd step each character is lowered by params[2] and the position moves
                    // on.
                    chars[state.index] = chars[state.index] - params[2]
                    position = state.index + 1
                }
            }

            return String(chars)
        }

        // Builds a reflected method name from the name byte table.
        private fun methodName(seed: Int, halfLength: Int, step: Int): String {
            // Each output byte after the first adds the next nameBytes entry to a running value.
            val bytes = nameBytes
            var cursor = 3 - step * 2
            // For seed 55 the first byte is 55 + 65 = 120 when nameBytes is non-null.
            var value = seed + 65
            // Always odd; with halfLength 0 the size is 1, so only the first byte is produced and
            // nameBytes is never read.
            val size = halfLength * 2 + 1
            val result = ByteArray(size)
            var position = 0
            if (bytes == null) {
                value += cursor
            }
            while (true) {
                val next = position + 1
                result[position] = value.toByte()
                if (next == size) {
                    // ISO-8859-1 maps each byte to one character, so the name has exactly size
                    // characters.
                    return String(result, Charsets.ISO_8859_1)
                }
                cursor++
                value += bytes!![cursor]
                position = next
            }
        }
    }
}
