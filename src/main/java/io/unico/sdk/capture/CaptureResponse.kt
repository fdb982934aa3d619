/*
 * Holds one value that Gson reads from the JSON key "body", and exposes it through a read-only
 * property, equals, hashCode and toString. Every one of these members also updates two shared
 * counters in the companion object, sequenceA and sequenceB. Each new counter value is a sum taken
 * modulo 128, so it stays within 0..127, and some paths throw NullPointerException depending on
 * whether that sum is even or odd. toString builds its prefix with decrypt. decrypt resolves
 * static methods by reflection, caches them in ReflectionCache.methods under fixed integer keys,
 * and gets their names from decodeName. Both helpers read dataBytes, byteSeed, keyChars and
 * keyInt, which the companion's init block sets first.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Equality and hashing depend only on the wrapped value, so two instances holding equal values
 * compare equal and hash alike.
 */
class CaptureResponse(
    @SerializedName("body") private val content: DorothyActivity
) {

    /**
     * Before comparing, this method advances the shared counters. It can throw instead of
     * returning, depending on the parity of the sum.
     */
    override fun equals(other: Any?): Boolean {
        var current = sequenceA
        val step = current + 31
        sequenceB = step % 128
        // Worked example: with sequenceA at its initial 0, step is 31, which is odd, so the throw
        // is skipped and sequenceB becomes 31.
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        // The identity shortcut returns true without touching content, and it updates sequenceB
        // from current + 101 on the way out.
        if (this === other) {
            current += 101
            sequenceB = current % 128
            return true
        }
        if (other !is CaptureResponse) {
            return false
        }
        // This delegates to the wrapped value's own equals, so what counts as equal depends on
        // that type.
        if (content != other.content) {
            val next = sequenceB + 99
            sequenceA = next % 128
            return false
        }
        // This line is reached only when other is a CaptureResponse whose content is equal.
        return true
    }

    companion object {
        /**
         * decodeName reads this array. initData sets it to a non-null array before any decoding
         * runs.
         */
        private var dataBytes: ByteArray? = null
        /**
         * decrypt masks this seed with small constants to build the arguments it passes to
         * decodeName.
         */
        private var byteSeed = 0
        private var decodeSequenceA = 0
        private var decodeSequenceB = 1
        private var sequenceA = 0
        private var sequenceB = 1
        /**
         * decrypt checks this flag second. It chooses the text argument when decodeFromBytes is
         * false.
         */
        private var decodeFromChars = true
        private var decodeFromBytes = true
        /**
         * Before decoding, each char here is mapped through a reflected method. An empty array
         * means that mapping loop does nothing.
         */
        private var keyChars: CharArray? = charArrayOf()
        /**
         * This value is passed to a reflected method, and the int it returns becomes the offset
         * that decrypt subtracts.
         */
        private var keyInt = 224901051

        /**
         * This block assigns the same values the declarations already hold. It runs initData
         * first, so dataBytes and byteSeed are set before any instance member can call decrypt.
         */
        init {
            initData()
            decodeSequenceA = 0
            decodeSequenceB = 1
            sequenceA = 0
            sequenceB = 1
            decodeFromChars = true
            decodeFromBytes = true
            keyChars = charArrayOf()
            keyInt = 224901051
        }

        private fun initData() {
            dataBytes = ByteArray(0)
            byteSeed = 51
        }

        /**
         * The result is returned through out[0], not as a return value. Exactly one input source
         * is used: secret when decodeFromBytes is set, else text when decodeFromChars is set, else
         * codes. Whichever source is chosen must be non-null, or the !! throws
         * NullPointerException.
         */
        private fun decrypt(codes: IntArray?, shift: Int, text: String?, secret: String?, out: Array<Any?>) {
            val start = decodeSequenceA + 17
            decodeSequenceB = start % 128
            val secretBytes = secret?.toByteArray(charset("ISO-8859-1"))
            val textChars = text?.toCharArray()
            val state = DecodeState()
            // This works on a mapped copy, so keyChars itself is never modified here.
            var keyBuf = keyChars
            if (keyBuf != null) {
                val length = keyBuf.size
                val mapped = CharArray(length)
                var idx = 0
                while (idx < length) {
                    val value = keyBuf[idx]
                    val mappedChar: Char
                    try {
                        val args = arrayOf<Any?>(value.code)
                        // The Method is looked up once per key and then reused from the cache, so
                        // later calls skip class loading and name decoding.
                        var method = ReflectionCache.methods.get(1989253885)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                ExpandableListView.getPackedPositionChild(0L) + 28,
                                KeyEvent.keyCodeFromString("") + 2440,
                                (AndroidCharacter.getMirror('0').code - 48).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toInt(), b1.toShort(), b1.toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(1989253885, method)
                        }
                        mappedChar = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the invoked method. Rethrowing the
                        // cause passes the underlying exception to the caller.
                        throw e.cause ?: e
                    }
                    mapped[idx] = mappedChar
                    idx++
                    val next = decodeSequenceB + 95
                    decodeSequenceA = next % 128
                    if (next % 2 != 0) {
                        3 / 3
                    }
                }
                // From this point on, the lookups below index into the mapped chars, not the
                // original keyChars.
                keyBuf = mapped
            }
            val offset: Int
            try {
                val args = arrayOf<Any?>(keyInt)
                var method = ReflectionCache.methods.get(2121126195)
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val type = ReflectionCache.loadClass(
                        (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 58,
                        1722 - View.resolveSizeAndState(0, 0, 0),
                        TextUtils.indexOf("", "", 0).toChar()
                    ) as Class<*>
                    val b = (byteSeed and 5).toByte()
                    val b1 = (b - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(b.toInt(), b1.toShort(), b1.toInt(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methods.put(2121126195, method)
                }
                // The int returned here is subtracted from every looked-up key char, or used as a
                // modulus on odd counter steps.
                offset = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // init sets both flags to true, so unless they change this byte branch wins and the
            // later branches are not reached.
            if (decodeFromBytes) {
                val step = decodeSequenceA + 113
                decodeSequenceB = step % 128
                state.length = secretBytes!!.size
                val result = CharArray(state.length)
                state.index = 0
                // This loop has no increment of its own. On each pass, state is passed as both
                // arguments to the reflected two-argument method.
                while (state.index < state.length) {
                    val next = decodeSequenceB + 87
                    decodeSequenceA = next % 128
                    if (next % 2 != 0) {
                        result[state.index] =
                            (keyBuf!![secretBytes[(state.length % 1) shl state.index].toInt() shr shift].code % offset).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            var method = ReflectionCache.methods.get(-511316555)
                            if (method == null) {
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val type = ReflectionCache.loadClass(
                                    (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 33,
                                    2819 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                                    (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
                                ) as Class<*>
                                val b = (byteSeed and 0xe).toByte()
                                val b1 = (b - 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toInt(), b1.toShort(), b1.toInt(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectionCache.methods.put(-511316555, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // The secret is read from its last byte backwards. For length 3, index 0
                        // reads byte 2, index 1 reads byte 1 and index 2 reads byte 0, so the
                        // output order is reversed.
                        result[state.index] =
                            (keyBuf!![secretBytes[state.length - 1 - state.index] + shift].code - offset).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            var method = ReflectionCache.methods.get(-511316555)
                            if (method == null) {
                                val first = 34 - (ViewConfiguration.getTapTimeout() shr 16)
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val length = PointF.length(0.0f, 0.0f)
                                val type = ReflectionCache.loadClass(
                                    first,
                                    (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 2818,
                                    (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar()
                                ) as Class<*>
                                val b = (byteSeed and 0xe).toByte()
                                val b1 = (b - 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toInt(), b1.toShort(), b1.toInt(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectionCache.methods.put(-511316555, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // The chars are written out as a new String, and the method returns so that the
                // other branches are skipped.
                out[0] = String(result)
                return
            }
            if (decodeFromChars) {
                val step = decodeSequenceA + 97
                decodeSequenceB = step % 128
                // This works like the byte branch, but it takes char codes from text, subtracts
                // shift instead of adding it, and also reads in reverse.
                state.length = textChars!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    result[state.index] =
                        (keyBuf!![textChars[state.length - 1 - state.index].code - shift].code - offset).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = ReflectionCache.methods.get(-511316555)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 34,
                                -16774398 - Color.rgb(0, 0, 0),
                                Color.alpha(0).toChar()
                            ) as Class<*>
                            val b = (byteSeed and 0xe).toByte()
                            val b1 = (b - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toInt(), b1.toShort(), b1.toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(-511316555, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            // This is the fallback path, used when both flags are false. It is the only loop here
            // that increments state.index itself.
            state.length = codes!!.size
            val result = CharArray(state.length)
            state.index = 0
            val step = decodeSequenceA + 51
            decodeSequenceB = step % 128
            while (state.index < state.length) {
                // Each code, read from the end, has shift subtracted before it indexes keyBuf. The
                // key char found there then has offset subtracted.
                result[state.index] = (keyBuf!![codes[state.length - 1 - state.index] - shift].code - offset).toChar()
                state.index++
            }
            out[0] = String(result)
        }

        /**
         * This builds last + 1 bytes as a running sum. It starts at base + 109 and adds one
         * dataBytes entry per step.
         */
        private fun decodeName(base: Int, offset: Short, size: Int, out: Array<Any?>) {
            val source = dataBytes
            var value = base + 109
            var index = 3 - offset * 4
            val doubled = size * 2
            // The array size is 1 - 2 * size. For example, size -1 gives doubled -2, an array of 3
            // and last 2, so exactly three bytes are written.
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            var pos = -1
            // When dataBytes is null, the starting value is replaced by last + index.
            if (source == null) {
                value = last + index
                pos = -1
            }
            while (true) {
                pos++
                index++
                bytes[pos] = value.toByte()
                // The loop stops right after writing position last, which is the final slot of the
                // array.
                if (pos == last) {
                    // each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // index was incremented before this read, so the first entry read is source[4 -
                // offset * 4].
                value += source!![index]
            }
        }
    }

    /**
     * Reading body advances both counters and may throw, so repeated reads do not all behave
     * alike.
     */
    val body: DorothyActivity
        get() {
            val step = sequenceB + 1
            var next = step % 128
            sequenceA = next
            // Worked example: with sequenceB at 1, step is 2, which is even, so there is no throw
            // here and sequenceA becomes 2.
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            val value = content
            next += 7
            sequenceB = next % 128
            // Continuing that example, next becomes 9, which is odd, so there is no throw,
            // sequenceB becomes 9 and content is returned.
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    override fun hashCode(): Int {
        val step = sequenceB + 105
        sequenceA = step % 128
        // The hash comes entirely from the wrapped value, which keeps it consistent with equals.
        val hashCode = content.hashCode()
        val next = sequenceA + 83
        sequenceB = next % 128
        // The throw depends on the parity of sequenceA + 83, which was computed just before.
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return hashCode
    }

    override fun toString(): String {
        val shift = TextUtils.indexOf("", "", 0, 0) + 127
        val out = arrayOfNulls<Any>(1)
        // codes and text are null here, so this call can only succeed along the byte branch. The
        // decoded prefix comes back in out[0].
        decrypt(null, shift, null, "", out)
        // The returned text is the decoded prefix, then the wrapped value's own string form, then
        // a closing parenthesis.
        val text = (out[0] as String).intern() + content + ")"
        val step = sequenceB + 105
        sequenceA = step % 128
        return text
    }
}
