package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * CapturePayload holds four nullable fields: an optional CaptureDetails, two optional Int codes
 * and an optional Boolean. Equality, hashing, text output and map export are all built from those
 * four values. Every method also advances the shared stateCounter and stateParity values in the
 * companion object, which are kept modulo 128.
 */
class CapturePayload(
    private val details: CaptureDetails?,
    private val firstCode: Int?,
    private val secondCode: Int?,
    private val flag: Boolean?
) {

    /**
     * The returned value is the stored details reference. The counter steps around it write only
     * companion state; they do not change what is returned.
     */
    fun getDetails(): CaptureDetails? {
        val parity = stateParity
        val step = parity + 73
        stateCounter = step % 128
        val value = details
        val next = parity + 119
        stateCounter = next % 128
        if (next % 2 != 0) {
            val crash = 89 / 0
        }
        return value
    }

    /**
     * Each of the four map keys is produced by decode() into a one-element array and then read
     * back from index 0. The offset passed to decode comes from a platform timeout. For a positive
     * zoom timeout, the even branch gives 128 - 1 = 127. The odd branch gives 18251 shl 1 = 36502.
     */
    fun toMap(): Map<String, Any?> {
        val step = stateParity + 55
        stateCounter = step % 128
        val firstKeyLength = if (step % 2 != 0) {
            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            18251 shl (if (zoomTimeout < 1L) -1 else if (zoomTimeout == 1L) 0 else 1)
        } else {
            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            128 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
        }
        // decode() writes its String into slot 0 of this array. The later cast to String relies on
        // decode returning normally, because it either fills the slot or throws.
        val firstKey = arrayOfNulls<Any>(1)
        decode(null, firstKeyLength, null, "", firstKey)
        val current = details
        // When details is null, the map value is null rather than a nested map. Otherwise the
        // value is whatever CaptureDetails.toMap() returns, and the parity counter is advanced
        // only in that case.
        val detailsMap = if (current == null) {
            null
        } else {
            val mapped = current.toMap()
            val next = stateCounter + 27
            stateParity = next % 128
            mapped
        }
        val secondTimeout = ViewConfiguration.getZoomControlsTimeout()
        val secondKey = arrayOfNulls<Any>(1)
        // Here the offset uses only the sign of the timeout. A positive value gives 127, zero
        // gives 128 and a negative value gives 129.
        decode(null, 128 - (if (secondTimeout < 0L) -1 else if (secondTimeout == 0L) 0 else 1), null, "", secondKey)
        val thirdTimeout = ViewConfiguration.getZoomControlsTimeout()
        val thirdKey = arrayOfNulls<Any>(1)
        decode(null, 128 - (if (thirdTimeout < 0L) -1 else if (thirdTimeout == 0L) 0 else 1), null, "", thirdKey)
        val fourthKey = arrayOfNulls<Any>(1)
        // Shifting the tap timeout right by 16 yields 0 for any timeout below 65536 ms, so the
        // offset is then 127.
        decode(null, 127 - (ViewConfiguration.getTapTimeout() shr 16), null, "", fourthKey)
        // The fields map to the keys in order: details to the first key, then firstCode,
        // secondCode and flag. If two decoded keys ever came out equal, mapOf keeps the later
        // pair.
        return mapOf(
            firstKey[0] as String to detailsMap,
            secondKey[0] as String to firstCode,
            thirdKey[0] as String to secondCode,
            fourthKey[0] as String to flag
        )
    }

    /**
     * Equality checks, in order: identity, then type, then details, firstCode, secondCode and
     * flag. Each comparison uses Kotlin's null-aware ==, so two null fields count as equal. A
     * mismatch in details skips all the remaining field checks.
     */
    override fun equals(other: Any?): Boolean {
        val step = stateCounter + 31
        stateParity = step % 128
        if (this === other) {
            return true
        }
        if (other !is CapturePayload) {
            return false
        }
        // The code fields are compared only after details already match. A details mismatch falls
        // through to the final false below.
        if (details == other.details) {
            if (firstCode != other.firstCode) {
                return false
            }
            if (secondCode != other.secondCode) {
                val next = stateParity + 7
                stateCounter = next % 128
                return if (next % 2 == 0) false else true
            }
            if (flag != other.flag) {
                val next = stateParity + 103
                stateCounter = next % 128
                return false
            }
            return true
        }
        val next = stateParity + 103
        stateCounter = next % 128
        return false
    }

    /**
     * The hash folds the four fields left to right with multiplier 31, and a null field
     * contributes 0. Example: details null, firstCode 2, secondCode null, flag true. That gives
     * ((0 + 2) * 31 + 0) * 31 = 1922, and adding Boolean true's hash 1231 yields 3153. Equal
     * payloads therefore hash equally, as equals() requires.
     */
    override fun hashCode(): Int {
        val step = stateParity + 13
        stateCounter = step % 128
        val current = details
        var flagHash = 0
        // The first multiply by 31 happens before firstCode is added, so the details hash carries
        // the highest weight.
        val detailsHash = (current?.hashCode() ?: 0) * 31
        val firstValue = firstCode
        val firstHash = (detailsHash + (firstValue?.hashCode() ?: 0)) * 31
        val secondValue = secondCode
        val secondHash: Int
        if (secondValue == null) {
            val next = stateCounter + 65
            stateParity = next % 128
            secondHash = 0
        } else {
            secondHash = secondValue.hashCode()
        }
        // flagHash stays 0 when flag is null. Only the parity counter is advanced on that path.
        val combined = (firstHash + secondHash) * 31
        val flagValue = flag
        if (flagValue == null) {
            val next = stateCounter + 29
            stateParity = next % 128
        } else {
            flagHash = flagValue.hashCode()
        }
        return combined + flagHash
    }

    /**
     * The text is four decoded labels, each followed by its field's text. Null fields print as
     * "null" because Kotlin's toString on a nullable receiver handles null. Each offset expression
     * here evaluates to 127 under the usual platform values.
     */
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        decode(null, (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 127, null, "", prefix)
        val detailsText = details.toString()
        val firstLabel = arrayOfNulls<Any>(1)
        // '0' has no mirrored counterpart, so getMirror returns it unchanged (code 48), and 175 -
        // 48 gives 127.
        decode(null, 175 - AndroidCharacter.getMirror('0').code, null, "", firstLabel)
        val firstText = firstCode.toString()
        val length = PointF.length(0.0f, 0.0f)
        val secondLabel = arrayOfNulls<Any>(1)
        // The length of the zero vector is 0.0, so the sign term is 0 and the offset is 127.
        decode(null, (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 127, null, "", secondLabel)
        val secondText = secondCode.toString()
        val flagLabel = arrayOfNulls<Any>(1)
        // resolveSize(0, 0) returns 0 here, giving offset 127.
        decode(null, 127 - View.resolveSize(0, 0), null, "", flagLabel)
        val result = (prefix[0] as String) + detailsText + (firstLabel[0] as String) + firstText +
            (secondLabel[0] as String) + secondText + (flagLabel[0] as String) + flag + ""
        val next = stateCounter + 75
        stateParity = next % 128
        return result
    }

    /**
     * These fields are shared by every CapturePayload instance. The counters are read and written
     * by all instance methods and by decode() without any locking.
     */
    companion object {
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameOffset = 6
        private var decodeCounter = 0
        private var decodeParity = 1
        private var stateCounter = 0
        private var stateParity = 1
        private var useCharInput = true
        private var useByteInput = true
        private var charTable: CharArray? = charArrayOf()
        /**
         * tableKey is not used directly. It is passed through a reflected one-argument method, and
         * that result becomes the keyValue subtracted or divided in decode().
         */
        private var tableKey = 224900983

        // Decodes an obfuscated string through the reflective char table and stores it in out[0].
        private fun decode(codes: IntArray?, offset: Int, chars: String?, encoded: String?, out: Array<Any?>) {
            // Decoding happens in three stages. The character table is remapped, keyValue is
            // derived from tableKey, and then one of three input sources is walked. That source is
            // the encoded bytes, the chars string or the codes array, chosen in that order by
            // useByteInput and useCharInput.
            val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
            val charInput = chars?.toCharArray()
            val state = DecodeState()
            var table = charTable
            // The remapped table is a fresh array used only for this call; charTable itself is
            // never reassigned. With a null charTable, the table stays null, and the later table!!
            // accesses would throw.
            if (table != null) {
                val step = decodeParity + 25
                decodeCounter = step % 128
                val length = table.size
                val mapped = CharArray(length)
                for (i in 0 until length) {
                    val c = table[i]
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        // The reflected Method is cached in ReflectCache.methods under a fixed int
                        // key. Class loading and name building therefore run only on the first
                        // call that misses the cache.
                        var method = ReflectCache.methods[1989253885]
                        if (method == null) {
                            val cls = ReflectCache.loadClass(
                                (Process.myPid() shr 22) + 27,
                                2440 - View.getDefaultSize(0, 0),
                                TextUtils.getCapsMode("", 0, 0).toChar()
                            ) as Class<*>
                            val first = (nameOffset - 4).toByte()
                            val second = (first - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // Here first is 2 and second is 0, so decodeName is called with
                            // lengthKey 0 and builds a one-byte name.
                            decodeName(first.toShort(), second, (second - 1).toByte(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectCache.methods[1989253885] = method
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    mapped[i] = value
                }
                table = mapped
            }
            val key = tableKey
            val keyValue: Int
            try {
                val args = arrayOf<Any?>(key)
                var method = ReflectCache.methods[2121126195]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val cls = ReflectCache.loadClass(
                        (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 58,
                        KeyEvent.keyCodeFromString("") + 1722,
                        View.getDefaultSize(0, 0).toChar()
                    ) as Class<*>
                    val first = (nameOffset - 5).toByte()
                    val second = (first - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // Here first is 1 and second is 0, so lengthKey is again 0 and the name is one
                    // byte long.
                    decodeName(first.toShort(), second, (second - 1).toByte(), name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectCache.methods[2121126195] = method
                }
                keyValue = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // The byte path walks the encoded bytes, and the parity of decodeCounter + 27 picks a
            // branch for each character. The loop body never increments state.index itself.
            // Progress depends entirely on the reflected call that receives state as both
            // arguments.
            if (useByteInput) {
                state.length = bytes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    val step = decodeCounter + 27
                    decodeParity = step % 128
                    if (step % 2 == 0) {
                        // Unlike the other branch, the table entry here is divided by keyValue
                        // rather than reduced by it. The byte index is also scaled by half the
                        // length instead of being read back to front.
                        result[state.index] = (table!![bytes[(state.length ushr 1) * state.index] - offset].code / keyValue).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            var method = ReflectCache.methods[-511316555]
                            if (method == null) {
                                val first = 34 - (Process.myPid() shr 22)
                                val second = 2818 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                                val minVolume = AudioTrack.getMinVolume()
                                val cls = ReflectCache.loadClass(
                                    first,
                                    second,
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                                ) as Class<*>
                                val nameSeed = 0.toByte()
                                val nameLength = nameSeed
                                val name = arrayOfNulls<Any>(1)
                                // A seed and lengthKey of 0 make decodeName return a one-byte name
                                // without reading nameBytes.
                                decodeName(nameSeed.toShort(), nameLength, (nameLength - 1).toByte(), name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectCache.methods[-511316555] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                    } else {
                        // Input is read back to front. Output slot i takes the byte at length - 1
                        // - i, shifts it by offset, looks it up in the table and subtracts
                        // keyValue. For a 3-byte input, slot 0 comes from byte 2.
                        result[state.index] = (table!![bytes[state.length - 1 - state.index] + offset].code - keyValue).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            var method = ReflectCache.methods[-511316555]
                            if (method == null) {
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val cls = ReflectCache.loadClass(
                                    35 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                                    2818 - View.MeasureSpec.getSize(0),
                                    (Process.myPid() shr 22).toChar()
                                ) as Class<*>
                                val nameSeed = 0.toByte()
                                val nameLength = nameSeed
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameSeed.toShort(), nameLength, (nameLength - 1).toByte(), name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectCache.methods[-511316555] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                    }
                }
                // The result array is sized to the input length, so the decoded string has exactly
                // as many characters as the input has bytes.
                out[0] = String(result)
                return
            }
            if (useCharInput) {
                // The chars string must be non-null to reach this path, because the !! throws
                // otherwise. This path is taken only when useByteInput is false.
                state.length = charInput!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // This mirrors the reversed byte branch. Here, though, the offset is
                    // subtracted from the character's code before the table lookup.
                    result[state.index] = (table!![charInput[state.length - 1 - state.index].code - offset].code - keyValue).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = ReflectCache.methods[-511316555]
                        if (method == null) {
                            val first = Color.green(0) + 34
                            val second = ImageFormat.getBitsPerPixel(0) + 2819
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val cls = ReflectCache.loadClass(
                                first,
                                second,
                                ((if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) - 1).toChar()
                            ) as Class<*>
                            val nameSeed = 0.toByte()
                            val nameLength = nameSeed
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameSeed.toShort(), nameLength, (nameLength - 1).toByte(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectCache.methods[-511316555] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    val step = decodeParity + 109
                    decodeCounter = step % 128
                }
                out[0] = String(result)
                return
            }
            var next = 0
            // This is the final fallback, so codes must be non-null here. Unlike the two paths
            // above, this loop advances the index itself and calls no reflected method.
            state.length = codes!!.size
            val result = CharArray(state.length)
            while (true) {
                state.index = next
                if (state.index >= state.length) {
                    break
                }
                // Codes are also read back to front: slot i uses codes[length - 1 - i] minus
                // offset as the table index.
                result[state.index] = (table!![codes[state.length - 1 - state.index] - offset].code - keyValue).toChar()
                next = state.index + 1
            }
            out[0] = String(result)
        }

        // Builds a reflective method name from nameBytes and stores it in out[0].
        private fun decodeName(seed: Short, lengthKey: Byte, start: Byte, out: Array<Any?>) {
            // position is incremented before each read from nameBytes. With start at -1, the first
            // read is therefore at index 4 + nameOffset-independent start + 1, that is index 4.
            var position = start + 4
            var value = 111 - seed
            val scaled = lengthKey * 3
            val bytes = nameBytes
            // The buffer length is 1 - 3 * lengthKey, and index stops at -3 * lengthKey. With
            // lengthKey 0, that is one byte, and the loop returns before reading nameBytes at all.
            val buffer = ByteArray(1 - scaled)
            val last = 0 - scaled
            var index = -1
            if (bytes == null) {
                value += position
                index = -1
            }
            while (true) {
                index++
                position++
                buffer[index] = value.toByte()
                if (index == last) {
                    // The two-argument String constructor takes a byte array and a high byte. It
                    // turns each byte into a char with a zero high byte.
                    out[0] = java.lang.String(buffer, 0) as String
                    return
                }
                // Every byte after the first is the previous byte plus the next entry of
                // nameBytes, a running sum rather than a direct copy.
                value += bytes!![position]
            }
        }
    }
}
