/*
 * Supplies a CaptureService on demand: invoke resolves the service from ServiceLocator and returns
 * it, and a shared INSTANCE is exposed through the companion. When no service is registered,
 * resolveCaptureService throws NotImplementedError whose message is the class name plus a string
 * from the companion's decodeString. decodeString works on the input two characters at a time,
 * running 16 rounds per pair. In each round both halves are rewritten through a method found by
 * reflection, using the four key characters and a round value that shifts every round, and only
 * the first i characters are kept. The companion init must set the table and keys first, and
 * invoke and resolveCaptureService advance the shared counters modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda and implements Function0, so the object can be passed wherever a zero-argument
 * function returning Any? is expected.
 */
internal class CaptureServiceProvider : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        val i = 2 % 2
        // After companion init sequenceIndex is 0, so the first call gives 85; being odd, it skips
        // this branch and resolves normally below.
        val i1 = sequenceIndex + 85
        nextSequenceIndex = i1 % 128
        if (i1 % 2 == 0) {
            resolveCaptureService()
            (null as Any).hashCode()
            throw NullPointerException()
        }
        val service = resolveCaptureService()
        // Continuing the trace below, sequenceIndex is 22 after resolving, so nextSequenceIndex
        // becomes 79.
        val i2 = sequenceIndex + 57
        nextSequenceIndex = i2 % 128
        val i3 = i2 % 2
        return service
    }

    /**
     * Public, so callers can obtain the typed service directly without going through invoke.
     */
    fun resolveCaptureService(): CaptureService {
        val i = 2 % 2
        val locator = ServiceLocator
        val resolved = ServiceLocator.resolve(CaptureService::class)
        if (resolved != null) {
            // In the first-call trace nextSequenceIndex is 85, so i1 is 150, sequenceIndex becomes
            // 22, and the even value skips the throw.
            val i1 = nextSequenceIndex + 65
            var i2 = i1 % 128
            sequenceIndex = i2
            if (i1 % 2 != 0) {
                throw NullPointerException()
            }
            if (resolved != null) {
                val service = resolved as CaptureService
                // 22 + 99 = 121, so nextSequenceIndex is 121 when the service is returned.
                i2 += 99
                nextSequenceIndex = i2 % 128
                val i3 = i2 % 2
                return service
            }
            val i3 = (android.os.Process.myTid() shr 22) + 92
            val os = arrayOfNulls<Any>(1)
            decodeString("", i3, os)
            val s = (os[0] as java.lang.String).intern()
            throw NullPointerException(s)
        }
        val simpleName = CaptureService::class.simpleName
        // Gravity.getAbsoluteGravity(0, 0) gives 0 here, so 28 characters of decoded output are
        // kept for the message suffix.
        val i1 = Gravity.getAbsoluteGravity(0, 0) + 28
        val os = arrayOfNulls<Any>(1)
        decodeString("", i1, os)
        val s = simpleName + (os[0] as java.lang.String).intern()
        throw NotImplementedError(s)
    }

    companion object {

        /**
         * One shared instance; it holds no per-instance state, since all counters live in the
         * companion.
         */
        @JvmField
        val INSTANCE = CaptureServiceProvider()

        private var encodedBytes: ByteArray? = null
        private var encodedOffset: Int = 0
        /**
         * keyA and keyB feed the update of the second half of each pair, and keyC and keyD the
         * update of the first.
         */
        private var keyA: Char = Char.MIN_VALUE
        private var keyB: Char = Char.MIN_VALUE
        private var keyC: Char = Char.MIN_VALUE
        private var keyD: Char = Char.MIN_VALUE
        private var callIndex: Int = 0
        private var callIndexB: Int = 0
        private var sequenceIndex: Int = 0
        private var nextSequenceIndex: Int = 0

        /**
         * initEncoding and initKeys run before any decoding; sequenceIndex starts at 0, so i is
         * 103 and, being odd, the throw is skipped.
         */
        init {
            initEncoding()
            callIndex = 0
            callIndexB = 1
            sequenceIndex = 0
            nextSequenceIndex = 1
            initKeys()
            val i = sequenceIndex + 103
            nextSequenceIndex = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes character pairs in 16 rounds through reflectively loaded cipher routines.
        private fun decodeString(s: String?, i: Int, os: Array<Any?>) {
            try {
                val i1 = 2 % 2
                val i2 = callIndex + 31
                callIndexB = i2 % 128
                val i3 = i2 % 2
                // A null input fails at this cast, so callers must pass a non-null string.
                val cs = (if (s != null) s.toCharArray() else null) as CharArray
                val state = PairCipherState()
                // The output buffer matches the input length, and pairs are written back at the
                // same positions.
                val cs1 = CharArray(cs.size)
                state.index = 0
                val cs2 = CharArray(2)
                // Reads index and index + 1, so the input length must be even or the last read
                // goes out of bounds.
                while (state.index < cs.size) {
                    cs2[0] = cs[state.index]
                    cs2[1] = cs[state.index + 1]
                    // i4 is a per-round value starting at 58224 and falling by 40503 each round;
                    // Int arithmetic lets it go negative.
                    var i4 = 58224
                    var i5 = 0
                    try {
                        while (i5 < 16) {
                            val c = cs2[1]
                            val c1 = cs2[0]
                            // Mixes the first half with the round value and with only the low 16
                            // bits of the constant XORed with keyA.
                            val i6 = (c1.code + i4) xor ((c1.code shl 4) + (0xfcc25b32ffb13905uL xor keyA.code.toULong()).toInt().toChar().code)
                            val i7 = c1.code ushr 5
                            var o = ReflectionCache.methods[622510083]
                            if (o == null) {
                                val i8 = 44 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                val minVolume = AudioTrack.getMinVolume()
                                val c2 = ReflectionCache.loadClass(i8, (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 517, (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val os2 = arrayOfNulls<Any>(1)
                                buildMethodName(b.toShort(), b1, b1.toShort(), os2)
                                o = c2.getMethod(os2[0] as String, *arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!))
                                ReflectionCache.methods.put(622510083, o)
                            }
                            // The new second half is computed from the old one, the mixed value,
                            // the shifted first half and keyB.
                            val charValue = (o as Method).invoke(null, c.code, i6, i7, keyB.code) as Char
                            cs2[1] = charValue
                            val c2 = cs2[0]
                            // Uses the second half just updated, so the two updates within a round
                            // must stay in this order.
                            val i8 = (charValue.code + i4) xor ((charValue.code shl 4) + (0xfcc25b32ffb13905uL xor keyC.code.toULong()).toInt().toChar().code)
                            val i9 = charValue.code ushr 5
                            // Shares the cache key of the lookup above, so it normally finds the
                            // Method already stored and loads it again only if it is missing.
                            var o1 = ReflectionCache.methods[622510083]
                            if (o1 == null) {
                                val i10 = 44 - Color.red(0)
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val c3 = ReflectionCache.loadClass(i10, (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 516, (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val os2 = arrayOfNulls<Any>(1)
                                buildMethodName(b.toShort(), b1, b1.toShort(), os2)
                                o1 = c3.getMethod(os2[0] as String, *arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!))
                                ReflectionCache.methods.put(622510083, o1)
                            }
                            cs2[0] = (o1 as Method).invoke(null, c2.code, i8, i9, keyD.code) as Char
                            // Changes the round value after both halves are updated, so each of
                            // the 16 rounds sees a different value.
                            i4 -= 40503
                            i5++
                        }
                        // The pair is written only after all 16 rounds are done.
                        cs1[state.index] = cs2[0]
                        cs1[state.index + 1] = cs2[1]
                        var o = ReflectionCache.methods[1070087820]
                        if (o == null) {
                            val c = ReflectionCache.loadClass(-16777188 - Color.rgb(0, 0, 0), (ViewConfiguration.getEdgeSlop() shr 16) + 2852, (TextUtils.getTrimmedLength("") + 25905).toChar()) as Class<*>
                            val b: Byte = 0
                            val b1 = (b + 1).toByte()
                            val os2 = arrayOfNulls<Any>(1)
                            buildMethodName(b.toShort(), b1, (b1 - 1).toShort(), os2)
                            o = c.getMethod(os2[0] as String, *arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            ReflectionCache.methods.put(1070087820, o)
                        }
                        // Advances the state to the next character pair.
                        (o as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        // Unwraps InvocationTargetException so the caller sees the original
                        // exception from the reflective target.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    val i10 = callIndexB + 49
                    callIndex = i10 % 128
                    val i11 = i10 % 2
                }
                // Keeps the first i characters, so i must not exceed the input length or the
                // String constructor throws.
                os[0] = String(cs1, 0, i)
            } catch (undeclared: Throwable) {
                throw rethrow(undeclared)
            }
        }

        private fun initKeys() {
            keyD = '\u3c87'
            keyC = '\uec18'
            keyA = '\u1219'
            keyB = '\u5f59'
        }

        // Builds a reflective method name from the encoded byte table.
        private fun buildMethodName(s: Short, b: Byte, s1: Short, os: Array<Any?>) {
            val bs = encodedBytes
            var i = b + 99
            var i1 = 4 - s * 4
            val i2 = s1 * 3
            val bs1 = ByteArray(1 - i2)
            val i3 = 0 - i2
            var i4: Int
            // When the table is null, the read offset and the first byte value are adjusted before
            // the loop.
            if (bs == null) {
                i4 = 0
                i1++
                i += i3
            } else {
                i4 = 0
            }
            while (true) {
                bs1[i4] = i.toByte()
                if (i4 == i3) {
                    os[0] = String(CharArray(bs1.size) { (bs1[it].toInt() and 0xff).toChar() })
                    return
                }
                i4++
                val b1 = bs!![i1]
                i1++
                i += b1
            }
        }

        private fun initEncoding() {
            encodedBytes = byteArrayOf()
            encodedOffset = 24
        }

        /**
         * Always throws its argument, so throw rethrow(e) passes the original Throwable through
         * unchanged.
         */
        private fun rethrow(thrown: Throwable): RuntimeException {
            throw thrown
        }
    }

}
