/*
 * Supplies a CaptureController through a zero-argument invoke(). invoke() calls
 * createCaptureController, which resolves a CaptureModule, a ContextHolder and a CaptureHandler
 * from ServiceLocator in that order and passes all three to CaptureControllerImpl. Resolution
 * stops at the first null, which ends in NotImplementedError naming that type plus a suffix from
 * decode. decode works in stages on the shared encodedChars table: it expands each char through a
 * reflective call, then copies out a slice. The slice is optionally chained through one of two
 * reflective mixers chosen per position by a byte mask, then rotated, reversed and shifted.
 * Reflective methods are resolved once per cache key in MethodCache.methods, with names built by
 * decodeName.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda
import kotlin.math.sign

private object FlingProvider : Lambda<Any>(0), Function0<Any> {

    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    /**
     * Source table for every decode call. decode expands a copy into a new array, so the field
     * keeps its content across calls.
     */
    private var encodedChars: CharArray? = null
    private var decodeCounter = 0
    private var decodeSeed = 0
    private var invokeCounter = 0
    private var invokeSeed = 0

    init {
        nameTable = byteArrayOf()
        nameSeed = 114
        decodeCounter = 0
        decodeSeed = 1
        invokeCounter = 0
        invokeSeed = 1
        encodedChars = charArrayOf()
        val check = invokeCounter + 53
        invokeSeed = check % 128
        if (check % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Returns the controller from createCaptureController as Any; a NotImplementedError raised
     * there propagates unchanged.
     */
    override fun invoke(): Any {
        val entry = invokeCounter + 37
        invokeSeed = entry % 128
        val controller = createCaptureController()
        val exit = invokeSeed + 87
        invokeCounter = exit % 128
        return controller
    }

    /**
     * Each dependency is resolved only after the previous one succeeded, so a missing module is
     * the one reported even when the holder and handler are also missing.
     */
    fun createCaptureController(): CaptureController {
        val companion = CaptureControllerImpl.Companion
        val moduleObj = ServiceLocator.resolve(CaptureModule::class)

        if (moduleObj != null) {
            val module = (moduleObj as CaptureModule)
            val holderObj = ServiceLocator.resolve(ContextHolder::class)

            if (holderObj != null) {
                val holder = (holderObj as ContextHolder)
                val handlerObj = ServiceLocator.resolve(CaptureHandler::class)

                if (handlerObj != null) {
                    val handler = (handlerObj as CaptureHandler)

                    return CaptureControllerImpl(
                        module,
                        holder,
                        handler
                    )
                } else {
                    val clazzName = CaptureHandler::class.simpleName
                    val errMsg = decode("", intArrayOf(), true)

                    throw NotImplementedError(clazzName + errMsg.intern())
                }
            } else {
                val clazzName = ContextHolder::class.simpleName
                val errMsg = decode("", intArrayOf(), true)

                throw NotImplementedError(clazzName + errMsg.intern())
            }
        } else {
            val clazzName = CaptureModule::class.simpleName
            val errMsg = decode("", intArrayOf(), true)

            throw NotImplementedError(clazzName + errMsg.intern())
        }
    }

    // Decodes an embedded message: expands the char table, optionally mixes it with a mask,
    // then rotates, reverses and shifts it. Mixing steps run through reflectively resolved
    // methods that are cached in MethodCache.
    private fun decode(encoded: String?, params: IntArray, reverse: Boolean): String {
        // A non-null string supplies the per-position mask through getBytes with the given charset
        // name; a null string skips the whole mixing stage.
        val mask = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
        val cursor = MaskCursor()
        // params must hold at least four entries, read in this order: slice start, slice length,
        // amount subtracted from each char, and left-rotation count.
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        var table = encodedChars
        // Every table char goes through the static int-to-char method, and the results fill a new
        // array of the same size.
        if (table != null) {
            val size = table.size
            val expanded = CharArray(size)
            for (index in 0 until size) {
                val step = decodeCounter + 19
                decodeSeed = step % 128
                val encodedChar = table[index]
                val decodedChar = try {
                    val args = arrayOf<Any?>(encodedChar.code)
                    var method = MethodCache.methods.get(192865687)
                    if (method == null) {
                        val classId = (android.os.Process.myTid() shr 22) + 28
                        val member = 2762 - View.MeasureSpec.getSize(0)
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = MethodCache.loadClass(
                            classId,
                            member,
                            (1 - globalActionKeyTimeout.sign).toChar()
                        ) as Class<*>
                        method = type.getMethod(decodeName(0, -1, 55), Int::class.javaPrimitiveType)
                        MethodCache.methods.put(192865687, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                expanded[index] = decodedChar
            }
            table = expanded
        }
        var chars = CharArray(length)
        // Copies length chars starting at offset; if offset + length runs past the table,
        // arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(table, offset, chars, 0, length)
        if (mask != null) {
            val mixed = CharArray(length)
            cursor.maskIndex = 0
            // previous starts as char 0 and then holds the char just produced, so each step
            // receives the output of the step before it.
            var previous = '\u0000'
            while (cursor.maskIndex < length) {
                val step = decodeCounter + 27
                decodeSeed = step % 128
                // A mask byte equal to 1 selects one mixer, and any other value selects the
                // second. Both mixers take the current and previous char codes, and the mask must
                // be at least length bytes long.
                if (mask[cursor.maskIndex].toInt() == 1) {
                    val position = cursor.maskIndex
                    val current = chars[cursor.maskIndex]
                    val decodedChar = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        var method = MethodCache.methods.get(-906496827)
                        if (method == null) {
                            val classId = 52 - TextUtils.lastIndexOf("", '0', 0)
                            val member = TextUtils.indexOf("", "", 0, 0) + 2387
                            val scale = TypedValue.complexToFloat(0)
                            val type = MethodCache.loadClass(
                                classId,
                                member,
                                ((if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1) + 38561).toChar()
                            ) as Class<*>
                            method = type.getMethod(
                                decodeName(0, -1, 56),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            MethodCache.methods.put(-906496827, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mixed[position] = decodedChar
                } else {
                    val position = cursor.maskIndex
                    val current = chars[cursor.maskIndex]
                    val decodedChar = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        var method = MethodCache.methods.get(1875659467)
                        if (method == null) {
                            val type = MethodCache.loadClass(
                                29 - TextUtils.getOffsetBefore("", 0),
                                View.MeasureSpec.getSize(0) + 3113,
                                (26766 - View.MeasureSpec.getMode(0)).toChar()
                            ) as Class<*>
                            method = type.getMethod(
                                decodeName(0, -1, 54),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            MethodCache.methods.put(1875659467, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mixed[position] = decodedChar
                }
                previous = mixed[cursor.maskIndex]
                // The loop body never assigns maskIndex. Progress comes only from this reflective
                // call, which receives the cursor as both arguments.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method = MethodCache.methods.get(266633811)
                    if (method == null) {
                        val classId = Drawable.resolveOpacity(0, 0) + 28
                        val scale = TypedValue.complexToFloat(0)
                        val type = MethodCache.loadClass(
                            classId,
                            (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1) + 2095,
                            (-16777216 - Color.rgb(0, 0, 0)).toChar()
                        ) as Class<*>
                        method = type.getMethod(decodeName(0, -1, 0), Any::class.java, Any::class.java)
                        MethodCache.methods.put(266633811, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            chars = mixed
        }
        var position: Int
        // Rotates left by rotation positions: with length 5 and rotation 2, "abcde" becomes
        // "cdeab". A rotation larger than length makes split negative, and arraycopy throws.
        if (rotation > 0) {
            val step = decodeSeed + 1
            decodeCounter = step % 128
            val copy = CharArray(length)
            position = 0
            System.arraycopy(chars, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, chars, split, rotation)
            System.arraycopy(copy, rotation, chars, 0, split)
        } else {
            position = 0
        }
        // Mirrors the chars into a new array, so "cdeab" becomes "baedc". Here maskIndex serves
        // only as the loop counter, and position is 0 on both rotation paths.
        if (reverse) {
            val reversed = CharArray(length)
            while (true) {
                cursor.maskIndex = position
                if (cursor.maskIndex >= length) {
                    break
                }
                reversed[cursor.maskIndex] = chars[length - cursor.maskIndex - 1]
                position = cursor.maskIndex + 1
            }
            chars = reversed
        }
        if (shift > 0) {
            var index = 0
            while (true) {
                cursor.maskIndex = index
                if (cursor.maskIndex >= length) {
                    break
                }
                chars[cursor.maskIndex] = (chars[cursor.maskIndex].code - params[2]).toChar()
                index = cursor.maskIndex + 1
            }
        }
        val result = String(chars)
        val exit = decodeCounter + 7
        decodeSeed = exit % 128
        if (exit % 2 == 0) {
            val failure = 59 / 0
            return result
        }
        return result
    }

    // Builds a reflective member name from the name table.
    private fun decodeName(count: Int, offset: Byte, start: Int): String {
        // tableIndex starts at offset + 4 and value at start + 65. After each byte the index moves
        // first and that entry is subtracted, so the entries read begin at offset + 5.
        var tableIndex = offset + 4
        var value = start + 65
        // Every call here passes count 0, so each name is one byte taken from the start value and
        // nameTable is not read.
        val last = count * 2
        val table = nameTable
        val output = ByteArray(last + 1)
        var position = 0
        // With no table, value is replaced by tableIndex - last, discarding the start-based value.
        if (table == null) {
            value = tableIndex + -last
        }
        while (true) {
            output[position] = value.toByte()
            val next = position + 1
            if (position == last) {
                return java.lang.String(output, 0).toString()
            }
            tableIndex++
            value += -table!![tableIndex]
            position = next
        }
    }
}
