/*
 * Supplies a NotBeforeState on demand: invoke delegates to create, which resolves a
 * CaptureDependency through ServiceLocator and wraps it in DefaultNotBeforeState. When nothing is
 * registered, create builds a message suffix with transformChars and throws NotImplementedError
 * whose message starts with the dependency's simple name. The companion holds key bytes, a key
 * seed and two pairs of counters that every call shares and updates, so its init block must run
 * before either helper is used. transformChars calls two reflected methods, resolved once and kept
 * in ReflectionCache.methodCache, whose names decodeKeyChars builds from the key bytes.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

/**
 * Zero-argument function object producing NotBeforeState; callers normally use the shared
 * companion instance rather than constructing new ones.
 */
internal class NotBeforeStateLambda : Lambda<NotBeforeState>(0), Function0<NotBeforeState> {

    /**
     * Both branches obtain the result from create, so the returned state depends only on
     * ServiceLocator; the stateA/stateB arithmetic only moves the shared counters.
     */
    override fun invoke(): NotBeforeState {
        val intercept = 2 % 2
        // The % 128 keeps the counters in 0..127; from the initial stateB of 1, i is 126, stateA
        // becomes 126 and the even value picks the else branch.
        val i = stateB + 125
        stateA = i % 128

        val before: NotBeforeState
        if (i % 2 != 0) {
            before = create()
            val i3 = 99 / 0
        } else {
            before = create()
        }

        val i2 = stateA + 79
        stateB = i2 % 128
        if (i2 % 2 == 0) {
            throw NullPointerException()
        }
        return before
    }

    fun create(): NotBeforeState {
        // The cast is to a nullable type, so an unregistered dependency reaches the fallback below
        // instead of failing the cast.
        val dependency = ServiceLocator.resolve(Reflection.getOrCreateKotlinClass(CaptureDependency::class.java)) as CaptureDependency?
        if (dependency != null) {
            return DefaultNotBeforeState(dependency)
        }
        // The simple name is taken before decoding so it can prefix the thrown message.
        val simpleName = Reflection.getOrCreateKotlinClass(CaptureDependency::class.java).simpleName
        // Thread priorities lie in -20..19, so adding 20 and shifting right by 6 gives 0 and i is
        // 5; this becomes the rotation shift in transformChars.
        val i = 5 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
        val i1 = 169 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val i2 = 28 - (ViewConfiguration.getTouchSlop() shr 8)
        val o = arrayOfNulls<Any>(1)
        // transformChars returns nothing and writes its text into o[0], which is read back on the
        // next line.
        transformChars(i, false, "", i1, i2, o)
        // intern() returns the pooled copy of the decoded suffix before it is concatenated.
        throw NotImplementedError(simpleName + (o[0] as String).intern())
    }

    companion object {
        /**
         * Read only by decodeKeyChars; init0 replaces the null with an empty array.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        private var keySeed: Int = 0
        /**
         * Advanced by transformChars on every character, always kept in 0..127 by % 128.
         */
        private var counterA: Int = 0
        private var counterB: Int = 1
        /**
         * Updated by invoke and the init block, independently of counterA/counterB.
         */
        private var stateA: Int = 0
        private var stateB: Int = 1

        @JvmField
        val instance: NotBeforeStateLambda

        /**
         * The key fields and counters are assigned before the instance is built, so anything the
         * constructor or later calls reach already sees initialised key material.
         */
        init {
            init0()
            counterA = 0
            counterB = 1
            stateA = 0
            stateB = 1
            initKeySeed()
            instance = NotBeforeStateLambda()
            // Leaves stateB at 99 after construction, since stateA was reset to 0 just above.
            val i = stateA + 99
            stateB = i % 128
            val i1 = i % 2
        }

        private fun init0() {
            keyBytes = ByteArray(0)
            keyOffset = 237
        }

        private fun initKeySeed() {
            // Passed as the second argument of the per-character reflected method in
            // transformChars.
            keySeed = -1870008760
        }

        // Decodes a string literal: per-char offset and reflected transform, then optional rotation and reversal.
        @JvmStatic
        private fun transformChars(i: Int, z: Boolean, s: String?, i2: Int, i3: Int, o: Array<Any?>) {
            val i4 = 2 % 2
            // Converted once so characters can be read by index inside the loop.
            val cs: CharArray? = s?.toCharArray()
            val text = CharShiftState()
            // Output buffer of length i3; i3 fixes how many characters are read from s and
            // produced.
            var cs1 = CharArray(i3)
            text.index = 0
            // The loop has no increment of its own, so it ends only when the reflected call on
            // text moves text.index forward.
            while (text.index < i3) {
                val i5 = counterA + 67
                counterB = i5 % 128
                val i6 = i5 % 2
                text.current = cs!![text.index].code
                // Each character is first offset by i2; for example i2 = 3 and a code of 97 give
                // 100.
                cs1[text.index] = (i2 + text.current).toChar()
                val index = text.index
                val c = cs1[index]
                val seed = keySeed
                val charValue = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = seed
                    args[0] = c.code
                    // The method is resolved through loadClass and decodeKeyChars only on a cache
                    // miss and stored under the same key, so later characters reuse it.
                    var method = ReflectionCache.methodCache[-636811389]
                    if (method == null) {
                        val c1 = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0) + 27,
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2578,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeKeyChars(b, b1.toShort(), -b1, name)
                        // The reflected method takes two ints, the offset character code and
                        // keySeed, and its Char result replaces the character.
                        method = c1.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(-636811389, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions from the target; rethrowing the cause surfaces
                    // the original error, or the wrapper itself when it has none.
                    throw e.cause ?: e
                }
                cs1[index] = charValue
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = text
                    args[0] = text
                    // This second reflected call gets the shared CharShiftState twice and is what
                    // drives the loop index.
                    var method = ReflectionCache.methodCache[698798718]
                    if (method == null) {
                        val c1 = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0, 0) + 44,
                            1270 - TextUtils.indexOf("", '0', 0),
                            TextUtils.getTrimmedLength("").toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeKeyChars(b, b1.toShort(), b1 - 1, name)
                        method = c1.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(698798718, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Rotates left by text.shift: with i3 = 5 and shift 2, "abcde" becomes "cdeab", since
            // the first two characters move to the end and the rest shift to the front.
            if (i > 0) {
                val i5 = counterA + 89
                counterB = i5 % 128
                val i6 = i5 % 2
                text.shift = i
                val cs2 = CharArray(i3)
                System.arraycopy(cs1, 0, cs2, 0, i3)
                // Both copies read from the snapshot cs2, so the overlapping moves within cs1
                // cannot clobber characters not yet copied.
                System.arraycopy(cs2, 0, cs1, i3 - text.shift, text.shift)
                System.arraycopy(cs2, text.shift, cs1, 0, i3 - text.shift)
            }
            // When z is set the characters are reversed into a fresh buffer, again stepping
            // text.index through the reflected call.
            if (z) {
                val cs2 = CharArray(i3)
                text.index = 0
                while (text.index < i3) {
                    val i5 = counterA + 23
                    counterB = i5 % 128
                    val i6 = i5 % 2
                    // Position k takes the character from i3 - k - 1, so index 0 receives the last
                    // character.
                    cs2[text.index] = cs1[i3 - text.index - 1]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = text
                        args[0] = text
                        var method = ReflectionCache.methodCache[698798718]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val c1 = ReflectionCache.loadClass(
                                45 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                TextUtils.indexOf("", '0', 0) + 1272,
                                (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            decodeKeyChars(b, b1.toShort(), b1 - 1, name)
                            method = c1.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(698798718, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                cs1 = cs2
            }
            // The final buffer, rotated and possibly reversed, becomes the result in o[0].
            o[0] = String(cs1)
        }

        // Builds a reflected member name from the key bytes.
        @JvmStatic
        private fun decodeKeyChars(b: Byte, s: Short, i: Int, o: Array<Any?>) {
            // The output has b * 4 + 1 bytes, so b = 0 as used above yields a one-byte name.
            val i1 = b * 4 + 1
            val bs = keyBytes
            // i2 is incremented before each read, so the first key byte used is at index i + 5.
            var i2 = i + 4
            var i3 = 108 - s
            val bs1 = ByteArray(i1)
            var i4: Int
            if (bs == null) {
                // With no key bytes the starting value is raised by the output length before it is
                // written.
                i3 = i1 + i3
                i4 = 0
            } else {
                i4 = 0
            }
            while (true) {
                val i5 = i4 + 1
                // Each output byte is the running value; every next byte adds the following key
                // byte to it.
                bs1[i4] = i3.toByte()
                i2++
                if (i5 == i1) {
                    // ISO-8859-1 maps each byte to exactly one character, keeping the name length
                    // equal to the byte count.
                    o[0] = String(bs1, Charsets.ISO_8859_1)
                    return
                }
                i3 += bs!![i2]
                i4 = i5
            }
        }
    }
}
