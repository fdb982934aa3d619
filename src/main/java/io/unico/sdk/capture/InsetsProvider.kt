/*
 * Supplies a ContextHolder through a zero-argument invoke(). invoke() calls createContextHolder,
 * which wraps the Context returned by ServiceLocator.resolve. A null Context ends in
 * NotImplementedError whose message is Context's simple name plus a suffix from decode. decode
 * makes two passes over the shared encodedChars table. The first turns each char into a Long
 * through two reflective calls: one expands the char, and one mixes it with its index, mixKey and
 * the seed char. The second pass truncates each Long to a char. Reflective methods are resolved
 * once per cache key in MethodCache.methods, with names built by decodeName from nameTable.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda
import kotlin.math.sign

private object InsetsProvider : Lambda<Any>(0), Function0<Any> {

    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    /**
     * Passed unchanged as the third argument of every mixing call, so all positions within one
     * decode share it.
     */
    private var mixKey = 0L
    private var encodedChars: CharArray? = null
    private var decodeCounter = 0
    private var decodeSeed = 0
    private var invokeCounter = 0
    private var invokeSeed = 0

    init {
        nameTable = byteArrayOf()
        nameSeed = 119
        decodeCounter = 0
        decodeSeed = 1
        invokeCounter = 0
        invokeSeed = 1
        encodedChars = charArrayOf()
        mixKey = -4522499125987052552L
        val check = invokeCounter + 83
        invokeSeed = check % 128
        if (check % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Returns the holder from createContextHolder as Any; exceptions raised there reach the caller
     * unchanged.
     */
    override fun invoke(): Any {
        val entry = invokeCounter + 121
        invokeSeed = entry % 128
        val holder: ContextHolder
        if (entry % 2 == 0) {
            holder = createContextHolder()
            val failure = 3 / 0
        } else {
            holder = createContextHolder()
        }
        val exit = invokeCounter + 45
        invokeSeed = exit % 128
        return holder
    }

    fun createContextHolder(): ContextHolder {
        val instance = ServiceLocator.resolve(Context::class)

        return if (instance != null) {
            ContextHolder(instance as Context)
        } else {
            val ctxName = Context::class.simpleName
            // seed, offset and length combine constants with framework configuration values.
            // offset picks where the message starts in encodedChars, and length sets how many
            // chars it has.
            val seed = (27707 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
            val offset = TextUtils.getTrimmedLength("") + 60
            val length = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 28
            val hint = decode(seed, offset, length)

            throw NotImplementedError(ctxName + hint.intern())
        }
    }

    // Decodes an embedded message from the encoded char table; each step runs through a
    // reflectively resolved method that is cached in MethodCache.
    private fun decode(seed: Char, offset: Int, length: Int): String {
        // longIndex is the only loop counter, and this loop body never advances it. Each pass
        // relies on the reflective call at its end, which receives the cursor as both arguments.
        val cursor = LongCursor()
        val values = LongArray(length)
        cursor.longIndex = 0
        while (cursor.longIndex < length) {
            val position = cursor.longIndex
            // Reads encodedChars at offset + longIndex, so offset + length must stay within the
            // table.
            val encoded = encodedChars!![offset + cursor.longIndex]
            val expanded = try {
                val args = arrayOf<Any?>(encoded.code)
                var method = MethodCache.methods.get(1526814333)
                if (method == null) {
                    val type = MethodCache.loadClass(
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 51,
                        TextUtils.getOffsetAfter("", 0) + 867,
                        (Color.green(0) + 30725).toChar()
                    ) as Class<*>
                    val nameOffset = (nameTable!![0] - 1).toByte()
                    method = type.getMethod(
                        decodeName(nameOffset.toInt(), nameOffset.toShort(), nameOffset),
                        Int::class.javaPrimitiveType
                    )
                    MethodCache.methods.put(1526814333, method)
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val index = cursor.longIndex.toLong()
            val key = mixKey
            val mixed = try {
                // Arguments are the expanded value, the index as Long, mixKey and the seed's char
                // code, matching the long, long, long, int parameters requested below.
                val args = arrayOfNulls<Any>(4)
                args[3] = seed.code
                args[2] = key
                args[1] = index
                args[0] = expanded
                var method = MethodCache.methods.get(790308448)
                if (method == null) {
                    val type = MethodCache.loadClass(
                        47 - (ViewConfiguration.getTapTimeout() shr 16),
                        645 - (KeyEvent.getMaxKeyCode() shr 16),
                        View.resolveSizeAndState(0, 0, 0).toChar()
                    ) as Class<*>
                    val nameOffset = nameTable!![0]
                    method = type.getMethod(
                        decodeName((nameOffset - 1).toByte().toInt(), nameOffset.toShort(), (nameOffset - 1).toByte()),
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    MethodCache.methods.put(790308448, method)
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            values[position] = mixed
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = cursor
                args[0] = cursor
                // This cache key is shared with the second pass, so whichever loop resolves the
                // method first supplies it to the other.
                var method = MethodCache.methods.get(-1779552714)
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    method = (MethodCache.loadClass(
                        zoomControlsTimeout.sign + 54,
                        52 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        (Color.green(0) + 16897).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    MethodCache.methods.put(-1779552714, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val chars = CharArray(length)
        // After the first pass, longIndex is at least length, so it must be reset before the
        // second pass reuses the cursor.
        cursor.longIndex = 0
        while (cursor.longIndex < length) {
            val step = decodeSeed + 99
            decodeCounter = step % 128
            // Keeps only the low 16 bits of each value: 0x10041 becomes Int 65601 and then char
            // 0x0041.
            chars[cursor.longIndex] = values[cursor.longIndex].toInt().toChar()
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = cursor
                args[0] = cursor
                var method = MethodCache.methods.get(-1779552714)
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    method = (MethodCache.loadClass(
                        56 - zoomControlsTimeout.sign,
                        globalActionKeyTimeout.sign + 51,
                        (16897 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    MethodCache.methods.put(-1779552714, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val result = String(chars)
        val exit = decodeSeed + 115
        decodeCounter = exit % 128
        if (exit % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    // Builds a reflective member name from the name table.
    private fun decodeName(count: Int, start: Short, offset: Byte): String {
        // tableIndex starts at offset * 4 + 4 and value at 101 - start * 4. Each later byte is the
        // previous one minus the next table entry, and the name has count * 3 + 1 bytes.
        var tableIndex = offset * 4 + 4
        var value = 101 - start * 4
        val last = count * 3
        val table = nameTable
        val output = ByteArray(last + 1)
        var step: Int
        var position: Int
        // Without a table, the first loop pass subtracts last itself and writes position 0. It
        // stops there only when count is 0; larger counts then read the table.
        if (table == null) {
            step = last
            position = 0
        } else {
            // With a table, the start value is written first, and count 0 returns that single byte
            // immediately.
            output[0] = value.toByte()
            position = 1
            if (0 == last) {
                return java.lang.String(output, 0).toString()
            }
            step = table[tableIndex].toInt()
        }
        while (true) {
            value += -step
            tableIndex++
            val current = position
            output[current] = value.toByte()
            position = current + 1
            if (current == last) {
                break
            }
            step = table!![tableIndex].toInt()
        }
        return java.lang.String(output, 0).toString()
    }
}
