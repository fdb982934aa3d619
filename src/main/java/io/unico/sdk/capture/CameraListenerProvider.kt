/*
 * Supplies a UnicoCheckCamera through a zero-argument invoke(). invoke() calls createCheckCamera,
 * which wraps the CaptureController from ServiceLocator.resolve in UnicoCheckCameraImpl. A null
 * result ends in NotImplementedError carrying the controller type's simple name plus a suffix from
 * decode. decode rebuilds that suffix two chars at a time, running 16 rounds per pair, and each
 * half-round hands its arithmetic to a static method found by reflection and cached in
 * MethodCache.methods. The four key chars set in init are shared by every decode call, and
 * decodeName builds the reflective method names from nameTable.
 */
package io.unico.sdk.capture

import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda

private object CameraListenerProvider : Lambda<Any>(0), Function0<Any> {

    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    /**
     * The two mix keys are folded into the shifted half before each reflective call. The two round
     * keys are passed to that call as its fourth argument.
     */
    private var firstMixKey = '\u0000'
    private var secondMixKey = '\u0000'
    private var secondRoundKey = '\u0000'
    private var firstRoundKey = '\u0000'
    private var decodeCounter = 0
    private var decodeSeed = 0
    private var invokeCounter = 0
    private var invokeSeed = 0

    /**
     * Runs once on first access and replaces every default above; the keys and counters that
     * decode reads come from here.
     */
    init {
        nameTable = byteArrayOf()
        nameSeed = 107
        decodeCounter = 0
        decodeSeed = 1
        invokeCounter = 0
        invokeSeed = 1
        secondRoundKey = '\u5172'
        secondMixKey = '\u8c64'
        firstMixKey = '\u683f'
        firstRoundKey = '\u2eff'
        val check = invokeCounter + 53
        invokeSeed = check % 128
        if (check % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Returns the camera from createCheckCamera unchanged. invokeCounter is then rewritten from
     * invokeSeed, so the next call starts from a different counter value.
     */
    override fun invoke(): Any {
        val entry = invokeCounter + 93
        invokeSeed = entry % 128
        val result = createCheckCamera()
        val exit = invokeSeed + 5
        invokeCounter = exit % 128
        return result
    }

    fun createCheckCamera(): UnicoCheckCamera {
        val candidate = ServiceLocator.resolve(CaptureController::class)

        if (candidate != null) {
            return UnicoCheckCameraImpl(candidate as CaptureController)
        }
        val name = CaptureController::class.simpleName
        // complexToFloat(0) is 0.0, so the sign term is 0 and the requested length is 28 chars.
        val scale = TypedValue.complexToFloat(0)
        val length = 28 - (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1)
        throw NotImplementedError(name + decode("", length).intern())
    }

    // Decodes an embedded message in two-char blocks; each round step runs through a
    // reflectively resolved method that is cached in MethodCache.
    private fun decode(encoded: String?, length: Int): String {
        val entry = decodeSeed + 87
        decodeCounter = entry % 128
        if (entry % 2 != 0) {
            throw NullPointerException()
        }
        // The encoded chars are required: a null string reaches source!! and throws
        // NullPointerException. The output array is sized to the input.
        val source = encoded?.toCharArray()
        val cursor = BlockCursor()
        val output = CharArray(source!!.size)
        cursor.blockIndex = 0
        // block holds the pair being decoded: block[0] is the left half and block[1] the right
        // half.
        val block = CharArray(2)
        val start = decodeCounter + 109
        decodeSeed = start % 128
        while (cursor.blockIndex < source.size) {
            val step = decodeCounter + 109
            decodeSeed = step % 128
            // delta restarts at 58224 for each pair and drops by 40503 after every round, so
            // rounds 1, 2 and 3 use 58224, 17721 and -22782.
            var delta = 58224
            var round: Int
            if (step % 2 == 0) {
                block[0] = source[cursor.blockIndex]
                block[0] = source[cursor.blockIndex shl 1]
                round = 1
            } else {
                // Reads the pair at blockIndex and blockIndex + 1; an odd input length leaves the
                // last pair incomplete, and reading it throws.
                block[0] = source[cursor.blockIndex]
                block[1] = source[cursor.blockIndex + 1]
                round = 0
            }
            while (round < 16) {
                val right = block[1]
                val left = block[0]
                // leftMix is (left + delta) xor ((left << 4) + k), where k is firstMixKey xored
                // with a 64-bit constant and cut to 16 bits by toChar. With left 1 and delta
                // 58224, the first term is 58225.
                val leftMix = (left.code + delta) xor
                    ((left.code shl 4) + (firstMixKey.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                // The static method receives the old right half, leftMix, leftShift and
                // firstRoundKey, and its char result becomes the new right half.
                val leftShift = left.code ushr 5
                val firstKey = firstRoundKey
                val newRight = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = firstKey.code
                    args[2] = leftShift
                    args[1] = leftMix
                    args[0] = right.code
                    var method = MethodCache.methods.get(622510083)
                    if (method == null) {
                        val type = MethodCache.loadClass(
                            View.combineMeasuredStates(0, 0) + 44,
                            517 - ExpandableListView.getPackedPositionType(0L),
                            KeyEvent.keyCodeFromString("").toChar()
                        ) as Class<*>
                        method = type.getMethod(
                            decodeName(0, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        MethodCache.methods.put(622510083, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The new right half is stored before the second half-step, so rightMix and
                // rightShift are computed from it rather than from the old value.
                block[1] = newRight
                val currentLeft = block[0]
                val rightMix = (newRight.code + delta) xor
                    ((newRight.code shl 4) + (secondMixKey.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                val rightShift = newRight.code ushr 5
                val secondKey = secondRoundKey
                val newLeft = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = secondKey.code
                    args[2] = rightShift
                    args[1] = rightMix
                    args[0] = currentLeft.code
                    // Same cache key and method name as the first half-step, so once either lookup
                    // stores the method, both reuse it.
                    var method = MethodCache.methods.get(622510083)
                    if (method == null) {
                        val type = MethodCache.loadClass(
                            44 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 517,
                            ExpandableListView.getPackedPositionGroup(0L).toChar()
                        ) as Class<*>
                        method = type.getMethod(
                            decodeName(0, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        MethodCache.methods.put(622510083, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft
                delta -= 40503
                round++
            }
            // After all 16 rounds, the pair is written to output at the same two positions it was
            // read from.
            output[cursor.blockIndex] = block[0]
            output[cursor.blockIndex + 1] = block[1]
            // The loop body never assigns blockIndex. The loop advances and ends only through this
            // reflective call, which receives the cursor as both arguments.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = cursor
                args[0] = cursor
                var method = MethodCache.methods.get(1070087820)
                if (method == null) {
                    val type = MethodCache.loadClass(
                        28 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        ExpandableListView.getPackedPositionGroup(0L) + 2852,
                        (ExpandableListView.getPackedPositionChild(0L) + 25906).toChar()
                    ) as Class<*>
                    method = type.getMethod(decodeName(0, 0, 1), Any::class.java, Any::class.java)
                    MethodCache.methods.put(1070087820, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Keeps the first length chars; a length above the input size makes the String constructor
        // throw.
        return String(output, 0, length)
    }

    // Builds a reflective member name from the name table.
    private fun decodeName(index: Int, offset: Byte, seed: Short): String {
        // tableIndex starts at 4 - offset * 4 and value at seed + 99. After each byte, the next
        // entry is subtracted, so byte i is the start value minus i consecutive table entries.
        var tableIndex = 4 - offset * 4
        val table = nameTable
        var value = seed + 99
        val doubled = index * 2
        // The array holds 1 - 2 * index bytes and the loop stops at position -2 * index, so only
        // index 0 or a negative index yields a name. Every call in this object passes 0, which
        // gives one byte.
        val output = ByteArray(1 - doubled)
        val last = 0 - doubled
        var position = 0
        // With no table, value shifts by -last, which adds nothing when index is 0.
        if (table == null) {
            value += -last
            tableIndex++
        }
        while (true) {
            output[position] = value.toByte()
            if (position == last) {
                return java.lang.String(output, 0).toString()
            }
            position++
            value += -table!![tableIndex]
            tableIndex++
        }
    }
}
