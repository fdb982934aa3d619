/*
 * Supplies a zero-argument function object that yields a SignerWrapper around the SignerService
 * held by ServiceLocator, and throws NotImplementedError when no service is registered. invoke
 * delegates to wrapSigner, which calls decrypt only on the failure path to build the error text.
 * The companion object holds the shared static state: keyBytes, preKey, table and key, plus the
 * counter pairs cursor/step and decryptCursor/decryptStep that each call advances modulo 128.
 * decrypt looks up helper methods by reflection and keeps them in ReflectionCache, and decodeBytes
 * turns keyBytes into the names used for those lookups, so init must set this state before
 * INSTANCE exists.
 */
package io.unico.sdk.capture

import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda
import kotlin.math.sign

/**
 * Passing 0 to Lambda sets its arity to zero, matching the () -> SignerWrapper type, so INSTANCE
 * can be passed wherever such a provider is expected.
 */
internal class CaptureLambda internal constructor() : Lambda<SignerWrapper>(0), () -> SignerWrapper {

    /**
     * Both branches return the result of wrapSigner. The shared counters move modulo 128 around
     * the call: for example, cursor 0 gives entry 59 and step 59, and then exit 160 sets cursor to
     * 32.
     */
    override fun invoke(): SignerWrapper {
        val entry = cursor + 59
        step = entry % 128
        val wrapper: SignerWrapper
        if (entry % 2 == 0) {
            wrapper = wrapSigner()
            // Always throws ArithmeticException
            val trap = 38 / 0
        } else {
            wrapper = wrapSigner()
        }
        val exit = step + 101
        cursor = exit % 128
        return wrapper
    }

    /**
     * Gets its result from ServiceLocator. A missing SignerService is reported by throwing, not by
     * returning null, so callers of invoke always receive a wrapper or an exception.
     */
    fun wrapSigner(): SignerWrapper {
        val signerService = ServiceLocator.get(SignerService::class)
        if (signerService == null) {
            val simpleName = SignerService::class.simpleName
            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val message = arrayOfNulls<Any>(1)
            // The length argument is 29 minus the sign of the timeout, so a positive timeout gives
            // 28. The offset is 36 for any pid below 2^22, because the shift then yields 0.
            decrypt(29 - timeout.sign, "", ((Process.myPid() shr 22) + 36).toByte(), message)
            // The message is the service's simple class name followed by the decoded text, which
            // is interned before being joined.
            throw NotImplementedError(simpleName + (message[0] as String).intern())
        }
        // The cast cannot fail here because the null case has already thrown.
        return SignerWrapper(signerService as SignerService)
    }

    companion object {
        /**
         * This is the byte source for decodeBytes. It is read at indices keyStart*4+4 onward.
         */
        private var keyBytes: ByteArray? = null
        /**
         * Callers form each name key as preKey - 1. Once initKeyBytes has run, preKey is 1, so
         * that key is 0.
         */
        private var preKey: Int = 0
        /**
         * This is the character grid that decrypt remaps and then indexes as row * width + column.
         */
        private var table: CharArray? = null
        private var key: Char = '\u0000'
        private var decryptCursor: Int = 0
        private var decryptStep: Int = 0
        private var cursor: Int = 0
        private var step: Int = 0

        @JvmField
        val INSTANCE: CaptureLambda

        /**
         * initKeyBytes runs before initTable, and both run before INSTANCE is built, so any
         * decrypt call made through INSTANCE sees the final keyBytes, preKey, table and key.
         */
        init {
            preKey = 0
            initKeyBytes()
            decryptCursor = 0
            decryptStep = 1
            cursor = 0
            step = 1
            initTable()
            INSTANCE = CaptureLambda()
            val counter = cursor + 39
            step = counter % 128
        }

        @JvmStatic
        fun initTable() {
            table = charArrayOf()
            key = '\ue9a7'
        }

        @JvmStatic
        fun initKeyBytes() {
            keyBytes = byteArrayOf()
            preKey = 1
        }

        // Decodes an obfuscated string of the given length into out[0].
        private fun decrypt(length: Int, encoded: String?, offset: Byte, out: Array<Any?>) {
            val entry = decryptCursor + 81
            decryptStep = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            // encoded may be null. The non-null assertions below fail as soon as a character is
            // actually needed.
            val chars = encoded?.toCharArray()
            val state = CharPairState()
            var table = CaptureLambda.table
            // Each grid character is passed through a static Int -> Char method found by
            // reflection. The method is cached under a fixed id, so the class and name resolution
            // runs only on the first call.
            if (table != null) {
                val tableLength = table.size
                val mappedTable = CharArray(tableLength)
                for (i in 0 until tableLength) {
                    val c = table[i]
                    val mapped = try {
                        var method: Any? = ReflectionCache.methods.get(2012443835)
                        if (method == null) {
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val cls = ReflectionCache.resolveClass(
                                29 - (ViewConfiguration.getScrollBarSize() shr 8),
                                TextUtils.indexOf("", '0') + 3001,
                                (1 - timeout.sign).toChar()
                            ) as Class<*>
                            val nameKey = (preKey - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(nameKey.toInt(), nameKey, nameKey.toInt(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(2012443835, method)
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Reflective invocation wraps failures, so rethrowing the cause makes the
                        // underlying exception reach the caller instead of the wrapper.
                        throw e.cause ?: e
                    }
                    mappedTable[i] = mapped
                }
                val counter = decryptCursor + 47
                decryptStep = counter % 128
                // Only the local reference is replaced. The companion's table stays unmapped, so
                // every call maps it again.
                table = mappedTable
            }

            // key goes through the same cached method as the grid characters, and its char code
            // becomes the row width of the grid.
            val width: Int = try {
                var method: Any? = ReflectionCache.methods.get(2012443835)
                if (method == null) {
                    val cls = ReflectionCache.resolveClass(
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 29,
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 3000,
                        View.resolveSizeAndState(0, 0, 0).toChar()
                    ) as Class<*>
                    val nameKey = (preKey - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(nameKey.toInt(), nameKey, nameKey.toInt(), name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methods.put(2012443835, method)
                }
                ((method as Method).invoke(null, key.code) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val result = CharArray(length)
            val pairEnd: Int
            // With an odd length, the last character is decoded on its own by subtracting offset.
            // For example, length 5 gives pairEnd 4, and result[4] becomes chars[4] - offset.
            if (length % 2 != 0) {
                pairEnd = length - 1
                result[pairEnd] = (chars!![pairEnd].code - offset).toChar()
            } else {
                pairEnd = length
            }
            // Characters are decoded pairwise through the table
            if (pairEnd > 1) {
                state.position = 0
                while (state.position < pairEnd) {
                    val counter = decryptCursor + 9
                    decryptStep = counter % 128
                    state.firstChar = chars!![state.position]
                    state.secondChar = chars[state.position + 1]
                    // A pair of identical characters skips the grid and is decoded only by
                    // subtracting offset from each character.
                    if (state.firstChar == state.secondChar) {
                        result[state.position] = (state.firstChar.code - offset).toChar()
                        result[state.position + 1] = (state.secondChar.code - offset).toChar()
                    } else {
                        // The reflective call receives state and width several times. Its Int
                        // result, compared with state.secondColumn, selects which of the three
                        // grid cases applies. The cases then read the row and column fields of
                        // state.
                        val lookup: Int = try {
                            val args = arrayOf<Any?>(
                                state, state, width, state, state, width, state,
                                state, width, state, state, width, state
                            )
                            var method: Any? = ReflectionCache.methods.get(-1628500186)
                            if (method == null) {
                                val cls = ReflectionCache.resolveClass(
                                    29 - (KeyEvent.getMaxKeyCode() shr 16),
                                    3112 - KeyEvent.getModifierMetaStateMask().toByte(),
                                    (TextUtils.getCapsMode("", 0, 0) + 26766).toChar()
                                ) as Class<*>
                                val nameKey = (preKey - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(56, nameKey, nameKey.toInt(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java
                                )
                                ReflectionCache.methods.put(-1628500186, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        if (lookup == state.secondColumn) {
                            val firstIndex: Int = try {
                                val args = arrayOf<Any?>(
                                    state, state, width, width, state, state,
                                    width, width, state, width, state
                                )
                                var method: Any? = ReflectionCache.methods.get(649808315)
                                if (method == null) {
                                    val cls = ReflectionCache.resolveClass(
                                        27 - View.resolveSizeAndState(0, 0, 0),
                                        2632 - TextUtils.indexOf("", '0'),
                                        KeyEvent.keyCodeFromString("").toChar()
                                    ) as Class<*>
                                    val base = preKey
                                    val nameKey = (base - 1).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeBytes((base or 0x32).toByte().toInt(), nameKey, nameKey.toInt(), name)
                                    method = cls.getMethod(
                                        name[0] as String,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    ReflectionCache.methods.put(649808315, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // The grid is flattened row by row. For example, width 5, row 2 and
                            // column 3 give index 13.
                            val secondIndex = state.secondRow * width + state.secondColumn
                            result[state.position] = table!![firstIndex]
                            result[state.position + 1] = table[secondIndex]
                        } else if (state.firstRow == state.secondRow) {
                            // In a shared row, both columns step one place to the left and wrap
                            // around. Adding width - 1 before the modulo keeps the result
                            // non-negative, so with width 5, column 0 becomes 4.
                            state.firstColumn = (state.firstColumn + width - 1) % width
                            state.secondColumn = (state.secondColumn + width - 1) % width
                            val firstIndex = state.firstRow * width + state.firstColumn
                            val secondIndex = state.secondRow * width + state.secondColumn
                            result[state.position] = table!![firstIndex]
                            result[state.position + 1] = table[secondIndex]
                        } else {
                            // When the rows differ, the two columns are swapped. For example,
                            // (1,2) and (3,4) with width 5 give indices 1*5+4=9 and 3*5+2=17.
                            val firstIndex = state.firstRow * width + state.secondColumn
                            val secondIndex = state.secondRow * width + state.firstColumn
                            result[state.position] = table!![firstIndex]
                            result[state.position + 1] = table[secondIndex]
                        }
                    }
                    state.position += 2
                }
            }
            val counter = decryptStep + 49
            decryptCursor = counter % 128
            var index = 0
            while (index < length) {
                // decryptStep does not change inside this loop, so xorCounter has the same parity
                // on every pass. An odd value XORs only indices 0, 42, 84 and so on with one
                // constant, while an even value XORs every character with the other constant.
                val xorCounter = decryptStep + 31
                decryptCursor = xorCounter % 128
                if (xorCounter % 2 != 0) {
                    result[index] = (result[index].code xor 0xde8).toChar()
                    index += 42
                    continue
                }
                result[index] = (result[index].code xor 0x359a).toChar()
                index++
            }
            // The result is written through out, not returned, which matches how the reflective
            // callers receive the decoded name.
            out[0] = String(result)
        }

        // Builds a byte string from keyBytes and stores it in out[0].
        private fun decodeBytes(size: Int, start: Byte, keyStart: Int, out: Array<Any?>) {
            // Each byte after the first is the previous value minus the next key byte, starting
            // from 122 - size.
            var value = 122 - size
            val keyBytes = CaptureLambda.keyBytes
            // Since length = 1 - 4*start, a start of 0 yields one byte and a negative start yields
            // a longer array. A positive start gives a negative size, and the array allocation
            // then throws.
            val length = 1 - start * 4
            var keyIndex = keyStart * 4 + 4
            val bytes = ByteArray(length)
            var written: Int
            var delta: Int
            // When keyBytes is null, no key is read for the first byte, which becomes value -
            // length. Any further byte needs keyBytes through the assertion below.
            if (keyBytes == null) {
                delta = length
                written = 0
            } else {
                bytes[0] = value.toByte()
                written = 1
                if (written == length) {
                    // ISO-8859-1 maps each byte to exactly one char with the same unsigned value,
                    // so the string length always equals length.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // The first delta comes from keyIndex itself. The loop increments keyIndex before
                // each later read, so successive deltas come from consecutive indices.
                delta = keyBytes[keyIndex].toInt()
            }
            while (true) {
                keyIndex++
                value += -delta
                bytes[written++] = value.toByte()
                if (written == length) {
                    break
                }
                delta = keyBytes!![keyIndex].toInt()
            }
            out[0] = String(bytes, Charsets.ISO_8859_1)
        }
    }
}
