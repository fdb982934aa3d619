/*
 * Holds four string credentials that Gson fills through the serialized names on the constructor,
 * and exposes them through accessor functions. Equality and hashing cover all four fields, so two
 * instances with the same values behave as one map key. toString builds its text by alternating
 * decoded labels with the field values. The labels come from the companion's decode routine, which
 * runs its input through sixteen mixing rounds per pair of chars using methods found by
 * reflection, cached in ReflectionRegistry.methodCache and named by methodName.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Each property is private and reachable only through a function of the same name, so Gson sets
 * the fields while callers get read-only access.
 */
class CaptureCredentials(
    @SerializedName("hostInfo") private val hostInfo: String,
    @SerializedName("hostKey") private val hostKey: String,
    @SerializedName("authorization") private val authorization: String,
    @SerializedName("userAgent") private val userAgent: String
) {
    fun hostInfo() = hostInfo
    fun hostKey() = hostKey
    fun authorization() = authorization
    fun userAgent() = userAgent

    /**
     * Compares all four strings by value after the reference shortcut; an instance of any subclass
     * also passes the type check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureCredentials) return false

        if (hostInfo != other.hostInfo) return false
        if (hostKey != other.hostKey) return false
        if (authorization != other.authorization) return false
        if (userAgent != other.userAgent) return false

        return true
    }

    /**
     * Folds the four hashes in field order with multiplier 31: if each field hash were 1, result
     * would go 1, 32, 993, 30784, and overflow wraps silently as Int arithmetic.
     */
    override fun hashCode(): Int {
        var result = hostInfo.hashCode()
        result = 31 * result + hostKey.hashCode()
        result = 31 * result + authorization.hashCode()
        result = 31 * result + userAgent.hashCode()
        return result
    }

    /**
     * Appends a decoded label and then a field for each of the four fields in order; the second
     * argument to decode sets how many decoded chars are kept.
     */
    override fun toString(): String {
        var ccString = ""
        // intern returns the pooled instance, so repeated toString calls share one copy of each
        // label.
        ccString += decode("", View.resolveSizeAndState(0, 0, 0) + 36).intern()
        ccString += hostInfo
        ccString += decode("", TextUtils.lastIndexOf("", '0', 0) + 11).intern()
        ccString += hostKey
        ccString += decode("", TextUtils.getCapsMode("", 0, 0) + 16).intern()
        ccString += authorization
        ccString += decode("", View.combineMeasuredStates(0, 0) + 12).intern()
        ccString += userAgent
        ccString += ""
        return ccString
    }

    companion object {
        /**
         * methodName reads this table, adding each byte to a running value to produce the next
         * char of a name.
         */
        private var methodNameBytes: ByteArray? = byteArrayOf()
        private var methodNameTag = 39

        /**
         * The two offset keys feed the shifted term of each half-round, and the two mix keys are
         * passed as the last argument to the reflective step.
         */
        private val secondMixKey = '\u49bb'
        private val secondOffsetKey = '\u3bb4'
        private val firstOffsetKey = '\uc439'
        private val firstMixKey = '\ud5ce'

        // Decodes pairs of chars in 16 rounds; the mixing steps are resolved reflectively and cached.
        private fun decode(encoded: String, length: Int): String {
            val source = encoded.toCharArray()
            val cursor = DecodeCursor()
            val result = CharArray(source.size)
            cursor.position = 0
            val block = CharArray(2)
            // Each pass reads source[position] and source[position + 1], so the input length must
            // be even or the second read goes out of bounds.
            while (cursor.position < source.size) {
                block[0] = source[cursor.position]
                block[1] = source[cursor.position + 1]
                // sum starts at 58224 and drops by 40503 after each round, so round two uses 17721
                // and round three uses -22782; both halves of a round use the same value.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // leftMix adds sum to the left char and xors that with the left char shifted
                    // by four plus the low 16 bits of the offset key.
                    val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + ((firstOffsetKey.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt() and 0xFFFF))
                    val leftShift = left.code ushr 5
                    block[1] = try {
                        // Both halves use the key 622510083, so whichever half runs first resolves
                        // the method and every later round and call reuses it.
                        var method = ReflectionRegistry.methodCache.get(622510083)
                        if (method == null) {
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val type = ReflectionRegistry.loadClass(
                                45 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                                516 - TextUtils.lastIndexOf("", '0', 0, 0),
                                Color.argb(0, 0, 0, 0).toChar()
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (-first).toByte()
                            // halfLength 0 makes methodName return a one-char name without reading
                            // the byte table; invoke gets a null receiver, so the method must be
                            // static with four int parameters.
                            method = type.getMethod(
                                methodName(first.toShort(), second.toShort(), (second - 1).toByte()),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionRegistry.methodCache.put(622510083, method)
                        }
                        (method as Method).invoke(null, right.code, leftMix, leftShift, firstMixKey.code) as Char
                    } catch (e: Throwable) {
                        // invoke wraps failures in InvocationTargetException, so rethrowing the
                        // cause surfaces the step's own exception; e itself is thrown when there
                        // is no cause.
                        throw e.cause ?: e
                    }
                    // The right half is read after its update, so the new left value depends on
                    // this round's right result; swapping the two steps changes the output.
                    val updatedRight = block[1]
                    val currentLeft = block[0]
                    val rightMix = (updatedRight.code + sum) xor
                        ((updatedRight.code shl 4) + ((secondOffsetKey.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt() and 0xFFFF))
                    val rightShift = updatedRight.code ushr 5
                    block[0] = try {
                        var method = ReflectionRegistry.methodCache.get(622510083)
                        if (method == null) {
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val type = ReflectionRegistry.loadClass(
                                45 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                                (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 517,
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (-first).toByte()
                            method = type.getMethod(
                                methodName(first.toShort(), second.toShort(), (second - 1).toByte()),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionRegistry.methodCache.put(622510083, method)
                        }
                        (method as Method).invoke(null, currentLeft.code, rightMix, rightShift, secondMixKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 40503
                }
                // The decoded pair goes back to the same two positions, so the output has the same
                // length as the input.
                result[cursor.position] = block[0]
                result[cursor.position + 1] = block[1]
                // Nothing else in the loop changes cursor.position, so this call, which gets the
                // cursor as both arguments, must advance it or the loop never ends.
                try {
                    var method = ReflectionRegistry.methodCache.get(1070087820)
                    if (method == null) {
                        val type = ReflectionRegistry.loadClass(
                            TextUtils.indexOf("", "") + 28,
                            2851 - ExpandableListView.getPackedPositionChild(0L),
                            (25905 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
                        ) as Class<*>
                        val first: Byte = -1
                        // Here second is 0, so halfLength 0 again gives a one-char name built from
                        // the starting value alone.
                        val second = (first + 1).toByte()
                        method = type.getMethod(
                            methodName(first.toShort(), second.toShort(), second),
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionRegistry.methodCache.put(1070087820, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars of the result are kept.
            return String(result, 0, length)
        }

        // Builds a reflective method name from the byte table, one char per byte.
        private fun methodName(start: Short, base: Short, halfLength: Byte): String {
            // Each char after the first adds the next table byte to the running value, and reads
            // start at index start + 5 because index is incremented before each read.
            var index = start + 4
            val bytes = methodNameBytes
            // size is always odd: halfLength 2 gives five chars and reads four table bytes.
            val size = halfLength * 2 + 1
            var value = 100 - base
            val out = ByteArray(size)
            var position = 0
            // When the table is null, the starting value is raised by size.
            if (bytes == null) {
                value = size + value
            }
            while (true) {
                out[position] = value.toByte()
                if (++position == size) {
                    // Masking with 0xFF maps each byte into 0..255, so a negative byte becomes a
                    // char above 127 instead of a sign-extended code point.
                    return String(CharArray(size) { (out[it].toInt() and 0xFF).toChar() })
                }
                index++
                value += bytes!![index]
            }
        }
    }

}
