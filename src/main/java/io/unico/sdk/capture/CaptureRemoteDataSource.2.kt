/*
 * Sends a capture request over HTTP and maps the reply to a result. It attaches a token and the
 * stored API key as headers, and the header names and the HTTP method name are built at runtime by
 * the companion's decoding routines instead of appearing as literals. The companion's init block
 * fills the decode tables, counters and flags before it decodes three strings into the legacy
 * fields, so the decoders never run before that state exists. decodeString and decodeStringRange
 * first pass every table character through a method found by reflection and cached in
 * RuntimeClassCache.methods under a fixed integer key. decodeBytes builds the names used for those
 * lookups. The counter pairs are plain companion vars that nearly every call rewrites without
 * locking.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Sends a [CaptureRequest] through [CaptureHttpRequest] and maps the returned
 * [CaptureResponse] to a [CaptureResult].
 */
class CaptureRemoteDataSource(
    private val httpRequest: CaptureHttpRequest,
    private val apiKey: String,
    private val bodyFactory: CaptureBodyFactory,
    private val responseMapper: CaptureResponseMapper,
    private val endpointProvider: EndpointProvider,
) : CaptureDataSource {

    /**
     * Any exception inside the try block, including the explicit InvalidResponse, becomes
     * CaptureError.RequestFailed, so callers see a single error type for every failure. Both
     * header entries are written into the caller's own map, so they remain there after the call
     * returns.
     */
    override suspend fun send(
        headers: MutableMap<String, String>,
        request: CaptureRequest,
        token: String
    ): CaptureResult {
        val result = try {
            // Each decoder returns its string through element 0 of a one-slot array, which is then
            // cast to String and interned before use as a map key.
            val tokenHeader = arrayOfNulls<Any>(1)
            decodeStringRange("", intArrayOf(), true, tokenHeader)
            headers[(tokenHeader[0] as String).intern()] = token
            val keyHeader = arrayOfNulls<Any>(1)
            // Color.rgb(0, 0, 0) is opaque black, the int -16777216, so this offset argument works
            // out to 127.
            decodeString(null, Color.rgb(0, 0, 0) + 16777343, null, "", keyHeader)
            headers[(keyHeader[0] as String).intern()] = apiKey
            val body = CaptureBodyFactory.create(request)
            // The endpoint is asked for again on every call, so a change in the provider's value
            // takes effect on the next request.
            val target = httpRequest.url(endpointProvider.endpoint())
            val methodName = arrayOfNulls<Any>(1)
            // KeyEvent.keyCodeFromString returns KEYCODE_UNKNOWN (0) for a name it does not
            // recognise, which gives an offset of 127 here as well.
            decodeString(null, KeyEvent.keyCodeFromString("") + 127, null, "", methodName)
            // The request is sent only once the method, the headers (now including token and key)
            // and the body are all set; execute is asked for a CaptureResponse.
            val response = target.method((methodName[0] as String).intern())
                .headers(headers)
                .body(body)
                .execute(CaptureResponse::class.java)
            if (response !is CaptureResponse) {
                throw CaptureError.InvalidResponse
            }
            // The mapped value becomes the value of the whole try expression and is what send
            // returns on success.
            CaptureResponseMapper.map(response)
        } catch (e: Exception) {
            // Every failure, including an unexpected response type, is reported as a failed request.
            throw CaptureError.RequestFailed
        }
        // callRound is never changed after init in this code, so with its value of 1 this step is
        // 88 and callCounter becomes 88.
        val step = callRound + 87
        callCounter = step % 128
        return result
    }

    /**
     * Companion state is created once, when the class is first used, and all instances share it.
     */
    companion object {
        /**
         * These three strings are set only by the companion's init block, from the decoder output.
         */
        @Deprecated("")
        lateinit var legacyKeyedValue: String

        @Deprecated("")
        lateinit var legacyRangeValue: String

        @Deprecated("")
        lateinit var legacyOffsetValue: String

        /**
         * Byte deltas that decodeBytes subtracts in turn when it builds a name longer than one
         * byte.
         */
        private var decodeBytesTable: ByteArray? = null

        private var decodeKeyCount: Int = 0

        /**
         * Character table that decodeString maps through the reflected method before it indexes
         * into it.
         */
        private var decodeCharsSource: CharArray? = null

        /**
         * Passed to a reflected Int-to-Int method, and the return value is subtracted from every
         * character decodeString produces.
         */
        private var decodeKey: Int = 0

        /**
         * Checked before decodeFlagA; when true, decodeString reads its input from the encoded
         * bytes and ignores source and codes.
         */
        private var decodeFlagB: Boolean = false

        /**
         * Character table that decodeStringRange maps and then slices by start and length.
         */
        private var decodeCharsBuffer: CharArray? = null

        /**
         * When decodeFlagB is false and this is true, decodeString reads its input from the
         * characters of source.
         */
        private var decodeFlagA: Boolean = false

        /**
         * Each counter pair is updated as (the other value + a constant) % 128, so values stay in
         * 0..127.
         */
        private var decodeCounter: Int = 0

        private var decodeRound: Int = 0

        private var callCounter: Int = 0

        private var callRound: Int = 0

        /**
         * Order matters: tables and flags must be set before the first decode call, because both
         * decoders read them directly.
         */
        init {
            initDecodeTables()
            decodeCounter = 0
            decodeRound = 1
            callCounter = 0
            callRound = 1
            initFields()
            // A child position packs the child type into the sign bit, so this value is negative,
            // the ternary yields -1, and the offset becomes 127.
            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val first = arrayOfNulls<Any>(1)
            decodeString(
                null,
                (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 128,
                null,
                "",
                first
            )
            legacyKeyedValue = (first[0] as String).intern()
            val second = arrayOfNulls<Any>(1)
            decodeStringRange("", intArrayOf(), true, second)
            legacyRangeValue = (second[0] as String).intern()
            val third = arrayOfNulls<Any>(1)
            decodeString(
                null,
                TextUtils.indexOf("", "", 0, 0) + 127,
                null,
                "",
                third
            )
            legacyOffsetValue = (third[0] as String).intern()
            // With callRound at 1, check is 56, which is even, so the throw branch is not taken.
            val check = callRound + 55
            callCounter = check % 128
            if (check % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Decodes an obfuscated string into out[0] using the character table
         * and the dynamically loaded helper methods.
         */
        private fun decodeString(source: String?, offset: Int, codes: IntArray?, encoded: String?, out: Array<Any?>) {
            // These bytes are read only by the decodeFlagB branch, and the source characters only
            // by the decodeFlagA branch.
            val bytes = encoded?.toByteArray(charset(""))
            val chars: CharArray?
            if (source != null) {
                val step = decodeRound + 27
                decodeCounter = step % 128
                chars = source.toCharArray()
            } else {
                chars = null
            }
            // The cursor holds the length in x and the position in y, and it is handed to a
            // reflected method that moves it forward.
            val lock = DecodeCursor()
            // The mapped copy replaces only the local reference; decodeCharsSource itself is left
            // as it was, so every call maps the table again.
            var table = decodeCharsSource
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                val step = decodeCounter + 109
                decodeRound = step % 128
                var index = 0
                while (index < length) {
                    val c = table[index]
                    try {
                        // On a cache miss the class is loaded from computed arguments, its method
                        // name is built by decodeBytes, and the Method is stored so the lookup
                        // runs only once.
                        var method = RuntimeClassCache.methods.get(1989253885)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val cls = RuntimeClassCache.loadClass(
                                27 - View.getDefaultSize(0, 0),
                                (Process.myTid() shr 22) + 2440,
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(44, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            RuntimeClassCache.methods.put(1989253885, method)
                        }
                        mapped[index] = (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the callee's exception in InvocationTargetException,
                        // so the cause is rethrown to surface the real error.
                        throw e.cause ?: e
                    }
                    index++
                    val next = decodeCounter + 101
                    decodeRound = next % 128
                }
                table = mapped
            }
            val key = decodeKey
            val shift: Int
            try {
                var method = RuntimeClassCache.methods.get(2121126195)
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val cls = RuntimeClassCache.loadClass(
                        ImageFormat.getBitsPerPixel(0) + 60,
                        1722 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                        (-1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(45, 0, 0, name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    RuntimeClassCache.methods.put(2121126195, method)
                }
                // The shift depends only on decodeKey and the reflected method, so it is the same
                // for every character of this call.
                shift = (method as Method).invoke(null, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // initFields sets both flags true and nothing shown resets them, so this byte branch
            // is the one that normally runs.
            if (decodeFlagB) {
                lock.x = bytes!!.size
                val result = CharArray(lock.x)
                lock.y = 0
                // y never changes in this loop body, so the loop moves forward and ends only
                // through the reflected call below.
                while (lock.y < lock.x) {
                    val step = decodeRound + 67
                    decodeCounter = step % 128
                    // Input is read back to front, and each signed byte plus offset indexes the
                    // table. For example, with x = 3, y = 0 reads bytes[2], and a byte of 1 with
                    // offset 127 picks table[128].
                    result[lock.y] = (table!![bytes[lock.x - 1 - lock.y] + offset].code - shift).toChar()
                    try {
                        var method = RuntimeClassCache.methods.get(-511316555)
                        if (method == null) {
                            val cls = RuntimeClassCache.loadClass(
                                TextUtils.getOffsetBefore("", 0) + 34,
                                2818 - TextUtils.getTrimmedLength(""),
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(46, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            RuntimeClassCache.methods.put(-511316555, method)
                        }
                        (method as Method).invoke(null, lock, lock)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                val decoded = String(result)
                val step = decodeCounter + 21
                decodeRound = step % 128
                out[0] = decoded
                return
            }
            // This branch reverses the source characters and indexes the table at character code
            // minus offset, not plus.
            if (decodeFlagA) {
                val step = decodeCounter + 77
                decodeRound = step % 128
                lock.x = chars!!.size
                val result = CharArray(lock.x)
                lock.y = if (step % 2 == 0) 1 else 0
                while (lock.y < lock.x) {
                    val next = decodeRound + 97
                    decodeCounter = next % 128
                    result[lock.y] = (table!![chars[lock.x - 1 - lock.y].code - offset].code - shift).toChar()
                    try {
                        var method = RuntimeClassCache.methods.get(-511316555)
                        if (method == null) {
                            val cls = RuntimeClassCache.loadClass(
                                34 - Drawable.resolveOpacity(0, 0),
                                Color.argb(0, 0, 0, 0) + 2818,
                                Color.alpha(0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(46, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            RuntimeClassCache.methods.put(-511316555, method)
                        }
                        (method as Method).invoke(null, lock, lock)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            // Used when neither flag is set: the int codes are reversed, offset is subtracted, and
            // y advances locally with no reflected call.
            lock.x = codes!!.size
            val result = CharArray(lock.x)
            lock.y = 0
            while (lock.y < lock.x) {
                result[lock.y] = (table!![codes[lock.x - 1 - lock.y] - offset].code - shift).toChar()
                lock.y = lock.y + 1
            }
            out[0] = String(result)
        }

        /**
         * Decodes a slice of the character buffer described by [ranges]
         * (start, length, shift, rotation) into out[0].
         */
        private fun decodeStringRange(source: String?, ranges: IntArray, reverse: Boolean, out: Array<Any?>) {
            val bytes: ByteArray?
            if (source != null) {
                val step = decodeRound + 33
                decodeCounter = step % 128
                if (step % 2 != 0) {
                    source.toByteArray(charset(""))
                    throw NullPointerException()
                }
                // One input byte per output character selects which of the two reflected
                // transforms applies at that position.
                bytes = source.toByteArray(charset(""))
            } else {
                bytes = null
            }
            val index = DecodeIndex()
            // ranges must have at least four entries, laid out as start, length, shift and
            // rotation.
            val start = ranges[0]
            val length = ranges[1]
            val shift = ranges[2]
            val rotation = ranges[3]
            // The buffer is mapped character by character through a cached reflected method, just
            // as decodeString maps its own table.
            var table = decodeCharsBuffer
            if (table != null) {
                val counter = decodeCounter
                decodeRound = (counter + 111) % 128
                val size = table.size
                val mapped = CharArray(size)
                decodeRound = (counter + 55) % 128
                for (i in 0 until size) {
                    val c = table[i]
                    try {
                        var method = RuntimeClassCache.methods.get(192865687)
                        if (method == null) {
                            val cls = RuntimeClassCache.loadClass(
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 28,
                                2761 - KeyEvent.getModifierMetaStateMask().toByte(),
                                View.getDefaultSize(0, 0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(55, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            RuntimeClassCache.methods.put(192865687, method)
                        }
                        mapped[i] = (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Copies length characters from the mapped table, starting at start; an out-of-range
            // pair makes arraycopy throw.
            System.arraycopy(table, start, chars, 0, length)
            if (bytes != null) {
                val step = decodeCounter + 77
                decodeRound = step % 128
                val result = CharArray(length)
                index.position = if (step % 2 == 0) 1 else 0
                var previous = '\u0000'
                while (index.position < length) {
                    val position = index.position
                    val current = chars[index.position]
                    // A byte equal to 1 picks the first two-int method; any other value picks the
                    // second.
                    if (bytes[index.position] == 1.toByte()) {
                        try {
                            var method = RuntimeClassCache.methods.get(-906496827)
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val cls = RuntimeClassCache.loadClass(
                                    53 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 2386,
                                    (38562 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(56, 0, 0, name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                RuntimeClassCache.methods.put(-906496827, method)
                            }
                            result[position] = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        try {
                            var method = RuntimeClassCache.methods.get(1875659467)
                            if (method == null) {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val cls = RuntimeClassCache.loadClass(
                                    29 - Color.alpha(0),
                                    (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 3112,
                                    (26766 - TextUtils.getCapsMode("", 0, 0)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(54, 0, 0, name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                RuntimeClassCache.methods.put(1875659467, method)
                            }
                            result[position] = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous is taken from the output just written, before the reflected call
                    // advances the index.
                    previous = result[index.position]
                    try {
                        var method = RuntimeClassCache.methods.get(266633811)
                        if (method == null) {
                            val cls = RuntimeClassCache.loadClass(
                                Gravity.getAbsoluteGravity(0, 0) + 28,
                                -16775121 - Color.rgb(0, 0, 0),
                                View.MeasureSpec.getMode(0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            RuntimeClassCache.methods.put(266633811, method)
                        }
                        (method as Method).invoke(null, index, index)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = result
            }
            // Rotates left by rotation places. For example, length 5, rotation 2 and "abcde" give
            // split 3 and the result "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val step = decodeCounter + 7
                decodeRound = step % 128
                val result = CharArray(length)
                index.position = if (step % 2 == 0) 1 else 0
                while (index.position < length) {
                    result[index.position] = chars[length - index.position - 1]
                    index.position++
                }
                chars = result
            }
            if (shift > 0) {
                index.position = 0
                while (index.position < length) {
                    // Subtracts ranges[2], the same value as shift, from each character code; for
                    // example, 'D' (68) with shift 3 becomes 'A' (65).
                    chars[index.position] = (chars[index.position].code - ranges[2]).toChar()
                    index.position = index.position + 1
                }
            }
            val decoded = String(chars)
            val step = decodeRound + 99
            decodeCounter = step % 128
            out[0] = decoded
        }

        /**
         * Sets the tables, flags and key that decodeString and decodeStringRange read; init calls
         * it before any decode call.
         */
        private fun initFields() {
            decodeCharsBuffer = charArrayOf()
            decodeFlagA = true
            decodeFlagB = true
            decodeCharsSource = charArrayOf()
            decodeKey = 224901083
        }

        /** Builds a short name from the byte table into out[0]. */
        private fun decodeBytes(base: Int, offset: Short, half: Int, out: Array<Any?>) {
            val table = decodeBytesTable
            // The result holds half * 2 + 1 bytes, and the loop stops once the byte at index last
            // has been written.
            val last = half * 2
            var index = 3 - offset * 2
            // The first byte is base + 65, reduced by the starting index when the table is null;
            // when half is 0 the table is never read.
            var value = base + 65
            val result = ByteArray(last + 1)
            val position: Int
            if (table == null) {
                value += -index
                position = 0
            } else {
                position = 0
            }
            var current = position
            while (true) {
                result[current] = value.toByte()
                index++
                if (current == last) {
                    // Each byte is widened as unsigned, so values 128..255 turn into the matching
                    // Latin-1 characters instead of negative codes.
                    out[0] = String(CharArray(result.size) { Char(result[it].toInt() and 0xff) })
                    return
                }
                // Each later byte is the previous value minus the next table entry, with the table
                // read from index 4 onward when offset is 0.
                val b = table!![index]
                current++
                value += -b
            }
        }

        /**
         * Called first in init so that decodeBytes has a table before any reflected lookup needs a
         * method name.
         */
        private fun initDecodeTables() {
            decodeBytesTable = byteArrayOf()
            decodeKeyCount = 197
        }
    }
}
