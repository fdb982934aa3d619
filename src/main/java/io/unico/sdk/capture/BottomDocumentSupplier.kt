/*
 * Builds a BottomDocument from the CaptureDependencies that ServiceLocator resolves, and offers it
 * as a no-argument function so callers can request it lazily through INSTANCE. invoke moves two
 * companion counters, delegates to createBottomDocument and returns its result. When resolution
 * fails, the exception text is produced at run time by decodeString. decodeString transforms
 * characters in pairs over 16 rounds, calling helper methods that it finds by reflection and
 * caches in ReflectionCache under fixed integer ids. The companion init must run initEncoding and
 * initKeys before any decoding, because decodeString and decodeBytes read encodedBytes and the key
 * characters.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal class BottomDocumentSupplier : () -> Any? {
    override fun invoke(): Any? {
        val zero = 2 % 2
        // Each counter update is reduced modulo 128, which keeps stateFlagD in 0..127. Starting
        // from stateFlagC = 2 after init, this line gives 13.
        val aCpuTimestamp4 = stateFlagC + 11
        stateFlagD = aCpuTimestamp4 % 128
        val aCpuTimestamp2 = aCpuTimestamp4 % 2
        // The returned value is the BottomDocument itself; the counter steps around it do not
        // change it.
        val createBottomDocument = createBottomDocument()
        val aCpuTimestamp = stateFlagD + 31
        stateFlagC = aCpuTimestamp % 128
        if (aCpuTimestamp % 2 != 0) {
            val i3 = 49 / 0
        }
        return createBottomDocument
    }

    /**
     * Looks up CaptureDependencies once per call and wraps the result in a new BottomDocument, so
     * each call yields a fresh instance that shares whatever the locator returns. A null lookup
     * ends in a NotImplementedError instead of a return.
     */
    fun createBottomDocument(): BottomDocument {
        val locator = ServiceLocator
        val resolved = ServiceLocator.resolve(CaptureDependencies::class)
        if (resolved != null) {
            if (resolved != null) {
                val dependencies = resolved as CaptureDependencies
                return BottomDocument(dependencies)
            }
            val i = 145 - AndroidCharacter.getMirror('0').code
            val os = arrayOfNulls<Any>(1)
            decodeString("", i, os)
            val s = (os[0] as String).intern()
            throw NullPointerException(s)
        }
        val simpleName = CaptureDependencies::class.simpleName
        // This value is passed to decodeString as the character count of the decoded text. For
        // thread ids below 2^22 the shift gives 0, so the count is 28.
        val i = (Process.myTid() shr 22) + 28
        val os = arrayOfNulls<Any>(1)
        decodeString("", i, os)
        // The message starts with the simple class name and appends the decoded suffix. intern()
        // makes equal texts share a single String instance.
        val s = simpleName + (os[0] as String).intern()
        throw NotImplementedError(s)
    }

    companion object {
        @JvmField
        val INSTANCE: BottomDocumentSupplier

        /**
         * Source bytes for decodeBytes. initEncoding sets this to a non-null array, which decides
         * which branch decodeBytes takes.
         */
        private var encodedBytes: ByteArray? = null
        private var seed = 0

        /**
         * stateFlagA and stateFlagB form the counter pair that decodeString steps. Each write is
         * reduced modulo 128.
         */
        private var stateFlagA = 0

        private var stateFlagB = 1

        /**
         * stateFlagC and stateFlagD form the counter pair that invoke and init step.
         */
        private var stateFlagC = 0

        private var stateFlagD = 1

        /**
         * The four key characters that decodeString mixes into each round. They hold their real
         * values only after initKeys has run in init.
         */
        private var keyA: Char = '\u0000'
        private var keyB: Char = '\u0000'
        private var keyC: Char = '\u0000'
        private var keyD: Char = '\u0000'

        /**
         * INSTANCE has no initializer, so it must be assigned here. The order matters: encoding
         * and keys are set before the instance exists. The final step moves stateFlagC to (1 + 1)
         * % 128 = 2.
         */
        init {
            initEncoding()
            stateFlagA = 0
            stateFlagB = 1
            stateFlagC = 0
            stateFlagD = 1
            initKeys()
            INSTANCE = BottomDocumentSupplier()
            val aCpuTimestamp2 = stateFlagD + 1
            stateFlagC = aCpuTimestamp2 % 128
            if (aCpuTimestamp2 % 2 != 0) {
                val i2 = 31 / 0
            }
        }

        // Masks a key character with the fixed 64-bit constant and keeps its low 16 bits.
        private fun mixKey(k: Char): Int {
            // Converting to Char keeps only the low 16 bits, so only the constant's low 16 bits
            // affect the result. A key's own code never sets bits above 16.
            return (k.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code
        }

        // Decodes character pairs in 16 rounds; the reflected helper advances the cursor.
        private fun decodeString(s: String?, i: Int, os: Array<Any?>) {
            val zero = 2 % 2
            val aCpuTimestamp1 = stateFlagB + 43
            stateFlagA = aCpuTimestamp1 % 128
            val aCpuTimestamp0 = aCpuTimestamp1 % 2
            // A null input throws here. Characters are read two at a time, so the input is
            // expected to have an even length.
            val s2 = s!!.toCharArray()
            val s3x = DecodeCursor()
            val s3 = CharArray(s2.size)
            // The loop never increments the cursor itself. The reflected call after each pair
            // advances it, so the loop ends only through that call.
            s3x.index = 0
            val s4 = CharArray(2)
            val aCpuTimestamp = stateFlagB + 123
            stateFlagA = aCpuTimestamp % 128
            if (aCpuTimestamp % 2 != 0) {
                val i3 = 3 / 4
            }
            while (s3x.index < s2.size) {
                s4[0] = s2[s3x.index]
                s4[1] = s2[s3x.index + 1]
                val aCpuTimestamp3 = stateFlagA + 69
                stateFlagB = aCpuTimestamp3 % 128
                val aCpuTimestamp4 = aCpuTimestamp3 % 2
                // t starts at 58224 and drops by 40503 each round, so after the 16 rounds it
                // reaches 58224 - 16 * 40503 = -589824.
                var t = 58224
                var j = 0
                while (j < 16) {
                    val s5 = s4[1]
                    val c = s4[0]
                    // The first round mixes the first character with t and its own left shift plus
                    // the masked keyC. The reflected helper then combines this with the second
                    // character, the shifted value and keyD.
                    val i5 = (c.code + t) xor ((c.code shl 4) + mixKey(keyC))
                    val i8 = c.code ushr 5
                    val firstKey = keyD
                    val c10: Char = try {
                        val os1 = arrayOfNulls<Any>(4)
                        os1[3] = firstKey.code
                        os1[2] = i8
                        os1[1] = i5
                        os1[0] = s5.code
                        // The first miss loads the class, obtains the method name from decodeBytes
                        // and caches the Method. Every later round, and the second half-step,
                        // reuses it under the same id.
                        var o = ReflectionCache.methods[622510083]
                        if (o == null) {
                            val cls = ReflectionCache.loadClass(Gravity.getAbsoluteGravity(0, 0) + 44,
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 517,
                                Color.argb(0, 0, 0, 0).toChar()) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val os2 = arrayOfNulls<Any>(1)
                            decodeBytes(b, b1.toShort(), b1.toShort(), os2)
                            o = cls.getMethod(os2[0] as String, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(622510083, o)
                        }
                        (o as Method).invoke(null, *os1) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps thrown exceptions. Rethrowing the cause lets callers
                        // see the helper's own exception.
                        throw e.cause ?: e
                    }
                    // Each round updates the second character from the first, then updates the
                    // first from the new second, using keyB and keyA.
                    s4[1] = c10
                    val s6 = s4[0]
                    val i9 = (c10.code + t) xor ((c10.code shl 4) + mixKey(keyB))
                    val i6 = c10.code ushr 5
                    val secondKey = keyA
                    val c14: Char = try {
                        val os1 = arrayOfNulls<Any>(4)
                        os1[3] = secondKey.code
                        os1[2] = i6
                        os1[1] = i9
                        os1[0] = s6.code
                        var o = ReflectionCache.methods[622510083]
                        if (o == null) {
                            val cls = ReflectionCache.loadClass(Color.alpha(0) + 44,
                                TextUtils.indexOf("", "", 0, 0) + 517,
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val os2 = arrayOfNulls<Any>(1)
                            decodeBytes(b, b1.toShort(), b1.toShort(), os2)
                            o = cls.getMethod(os2[0] as String, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(622510083, o)
                        }
                        (o as Method).invoke(null, *os1) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    s4[0] = c14
                    t -= 40503
                    j++
                }
                // The transformed pair goes into the same two positions it was read from, so the
                // output keeps the input's order.
                s3[s3x.index] = s4[0]
                s3[s3x.index + 1] = s4[1]
                try {
                    val os1 = arrayOfNulls<Any>(2)
                    os1[1] = s3x
                    os1[0] = s3x
                    // The advance helper gets the cursor in both arguments. It is cached under its
                    // own id, separate from the round helper.
                    var o = ReflectionCache.methods[1070087820]
                    if (o == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        // For any non-negative thread time the comparison gives 1, so the first
                        // class argument is 28.
                        val i9 = (if (currentThreadTimeMillis < -1L) -1
                            else if (currentThreadTimeMillis == -1L) 0 else 1) + 27
                        val i10 = 2852 - TextUtils.indexOf("", "", 0)
                        val currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis()
                        val cls = ReflectionCache.loadClass(i9, i10,
                            (25906 - (if (currentThreadTimeMillis1 < -1L) -1
                                else if (currentThreadTimeMillis1 == -1L) 0 else 1)).toChar()) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val os2 = arrayOfNulls<Any>(1)
                        decodeBytes(b, b1.toShort(), (b1 + 1).toByte().toShort(), os2)
                        o = cls.getMethod(os2[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(1070087820, o)
                    }
                    (o as Method).invoke(null, *os1)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val aCpuTimestamp5 = stateFlagB + 37
                stateFlagA = aCpuTimestamp5 % 128
                val aCpuTimestamp6 = aCpuTimestamp5 % 2
            }
            // Only the first i characters are kept. i comes from the caller, not from the input
            // length.
            os[0] = String(s3, 0, i)
        }

        /**
         * Produces a string of 1 - 2b bytes. Its first byte starts from s1 + 99, and later bytes
         * subtract successive entries of encodedBytes read from index 4 - 2s. With b = 0, exactly
         * one byte is written and the loop returns before reading encodedBytes.
         */
        private fun decodeBytes(b: Byte, s: Short, s1: Short, os: Array<Any?>) {
            val s2x = encodedBytes
            var i = 4 - s * 2
            var i2 = s1 + 99
            val i3 = b * 2
            val bArr = ByteArray(1 - i3)
            val i4 = 0 - i3
            var i5 = 0
            // This branch runs only when encodedBytes was never set. After init it is skipped,
            // because initEncoding always assigns an array.
            if (s2x == null) {
                val i6 = i
                i++
                i5 = 0
                i2 = i6 + -i2
            }
            while (true) {
                bArr[i5] = i2.toByte()
                if (i5 == i4) {
                    // This String constructor takes a high byte. With 0, each char is just the
                    // unsigned byte value.
                    os[0] = java.lang.String(bArr, 0).toString()
                    return
                }
                i5++
                val bArr1 = s2x!![i]
                i++
                i2 += -bArr1
            }
        }

        /**
         * Assigning an empty array, not null, steers decodeBytes away from its null branch.
         */
        private fun initEncoding() {
            encodedBytes = byteArrayOf()
            seed = 26
        }

        /**
         * These values must be in place before the first decodeString call, because mixKey and the
         * rounds read them directly.
         */
        private fun initKeys() {
            keyA = '\u706b'
            keyB = '\ud086'
            keyC = '\u8543'
            keyD = '\uece0'
        }

    }
}
