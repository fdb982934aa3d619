/*
 * Maps a JSON session payload (token, SessionKeys, engine type) onto three nullable fields that
 * Gson fills by reflection, and exposes them through getters, field-wise equals and hashCode, and
 * a toString whose labels are built at runtime. Every method reads and rewrites the shared
 * companion counters flowCounter and flowSeed modulo 128, and their parity decides whether some
 * methods throw or which boolean they return, so results depend on the order of earlier calls.
 * toString gets its labels from decodeString, which shifts characters, transforms them through
 * methods resolved by reflection via DynamicClasses and cached in methodCache, and then rotates
 * and optionally reverses them. decodeChunk builds those method names from nameTable.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * All three fields start null and are only set by Gson, since there are no setters or constructor
 * parameters.
 */
class AbsListView {

    /**
     * Gson binds the JSON key session_token to this field even though it is private, because Gson
     * writes fields by reflection.
     */
    @SerializedName(value = "session_token")
    private var sessionToken: String? = null

    @SerializedName(value = "keys")
    private var keys: SessionKeys? = null

    @SerializedName(value = "engine_type")
    private var engineType: String? = null

    /**
     * flowSeed is written twice: first with (flowCounter + 59) % 128, which the second write
     * overwrites at once. The method throws NullPointerException when flowCounter + 31 is even,
     * that is, when flowCounter is odd. For example, with flowCounter 0 the sum is 31, flowSeed
     * becomes 31 and the token is returned.
     */
    fun getSessionToken(): String? {
        val counter = flowCounter
        val entry = counter + 59
        flowSeed = entry % 128
        val token = sessionToken
        val exit = counter + 31
        flowSeed = exit % 128
        if (exit % 2 == 0) {
            throw NullPointerException()
        }
        return token
    }

    /**
     * This getter never throws. It sets flowSeed to (flowCounter + 7) % 128 and then flowCounter
     * to (flowSeed + 101) % 128. For example, flowCounter 0 gives flowSeed 7, then flowCounter
     * 108.
     */
    fun getKeys(): SessionKeys? {
        val entry = flowCounter + 7
        val seed = entry % 128
        flowSeed = seed
        val result = keys
        val exit = seed + 101
        flowCounter = exit % 128
        return result
    }

    /**
     * This throws ArithmeticException before any comparison when flowCounter + 125 is even, so it
     * throws whenever flowCounter is odd. Fields are compared in the order token, keys,
     * engineType, and the first difference ends the method.
     */
    override fun equals(other: Any?): Boolean {
        val entry = flowCounter + 125
        flowSeed = entry % 128
        if (entry % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        if (this === other) return true
        if (other !is AbsListView) return false

        // With a token mismatch, the outcome depends on flowSeed + 65. If the sum is odd,
        // NullPointerException is thrown; otherwise the method returns false. For example,
        // flowSeed 1 gives 66, so false is returned.
        if (sessionToken != other.sessionToken) {
            val next = flowSeed + 65
            flowCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return false
        }
        // For keys and engineType mismatches, the returned boolean is the parity of a counter sum,
        // not a fixed false. Keys use flowSeed + 91, and odd means true. Engine type uses
        // flowCounter + 81, and even means true.
        if (keys != other.keys) {
            val next = flowSeed + 91
            flowCounter = next % 128
            return next % 2 != 0
        }
        if (engineType != other.engineType) {
            val next = flowCounter + 81
            flowSeed = next % 128
            return next % 2 == 0
        }
        val exit = flowSeed + 103
        flowCounter = exit % 128
        return true
    }

    /**
     * Uses the usual 31-multiplier combination over the three fields. The !! operators make this
     * throw NullPointerException if any field is still null, for example when the JSON lacked that
     * key.
     */
    override fun hashCode(): Int {
        val entry = flowSeed + 29
        flowCounter = entry % 128
        var result = sessionToken!!.hashCode()
        result = 31 * result + keys!!.hashCode()
        result = 31 * result + engineType!!.hashCode()
        // Even when all fields are set, the method throws if flowCounter + 23 is even.
        val exit = flowCounter + 23
        flowSeed = exit % 128
        if (exit % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * The result is three runtime-built labels interleaved with the token, the keys' text and the
     * engine type. Each label's rotation, offset and length come from platform calls on fixed
     * inputs such as zero or an empty string. Only the third label is reversed.
     */
    override fun toString(): String {
        val firstRotation = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 25
        val firstOffset = 255 - Color.green(0)
        val firstLength = (android.os.Process.myTid() shr 22) + 33
        val os = arrayOfNulls<Any>(1)
        decodeString(firstRotation, false, "", firstOffset, firstLength, os)
        val prefix = (os[0] as String).intern()
        val token: String? = sessionToken
        val secondRotation = TextUtils.getTrimmedLength("") + 1
        val secondOffset = 239 - TextUtils.indexOf("", '0')
        val secondLength = Color.alpha(0) + 7
        val os2 = arrayOfNulls<Any>(1)
        decodeString(secondRotation, false, "", secondOffset, secondLength, os2)
        val keysLabel = (os2[0] as String).intern()
        val keysText = keys.toString()
        val fraction: Float = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val thirdRotation = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 9
        val thirdOffset = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 248
        val degrees: Double = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val thirdLength = 13 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val os3 = arrayOfNulls<Any>(1)
        decodeString(thirdRotation, true, "", thirdOffset, thirdLength, os3)
        // Null fields appear as the text "null" here, because Kotlin string templates and
        // concatenation, like keys.toString() on a null receiver, render null that way.
        val result = prefix + token + keysLabel + keysText + (os3[0] as String).intern() + engineType + ""
        val exit = flowSeed + 13
        flowCounter = exit % 128
        return result
    }

    /**
     * This is shared static state, so a call on one instance changes the counter parity that
     * governs later calls on every other instance.
     */
    companion object {
        private var nameTable: ByteArray? = byteArrayOf()
        private var nameSeed: Int = 186
        private var decodeCounter: Int = 0
        private var decodeState: Int = 1
        private var flowCounter: Int = 0
        private var flowSeed: Int = 1
        /**
         * This is passed as the second int argument to the reflected per-character transform in
         * decodeString.
         */
        private var charKey: Int = -1870008677

        /**
         * The result comes back through decodedStr[0], a one-slot out-array. Each of the length
         * characters is base char + offset, then mapped with charKey by a reflected (int, int) ->
         * Char method. A second reflected (Any, Any) call receives state twice, and the while
         * condition depends on that call moving state.index forward. baseString must hold at least
         * length characters.
         */
        private fun decodeString(rotation: Int, reverse: Boolean, baseString: String?, offset: Int, length: Int, decodedStr: Array<Any?>) {
            val toCharArray = baseString?.toCharArray()
            val state = CharDecodeState()
            var cArr = CharArray(length)
            state.index = 0
            // the reflected methods transform each char and advance state.index
            while (state.index < length) {
                state.current = toCharArray!![state.index]
                cArr[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val c = cArr[position]
                val key = charKey
                val charValue: Char = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = key
                    args[0] = c.code
                    // Methods are cached in methodCache under a fixed int key. Only the first call
                    // loads the class through DynamicClasses.loadClass and resolves the name with
                    // decodeChunk; later calls skip straight to invoke.
                    var method = DynamicClasses.methodCache.get(-636811389)
                    if (method == null) {
                        val clazz = DynamicClasses.loadClass(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 27,
                            2578 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            Color.green(0).toChar()
                        ) as Class<*>
                        val first: Byte = 1
                        val second = (-first).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(first.toInt(), second.toInt(), (second + 1).toByte().toInt(), name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        DynamicClasses.methodCache.put(-636811389, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException. Rethrowing the cause passes the original
                    // exception to the caller.
                    throw e.cause ?: e
                }
                cArr[position] = charValue
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = DynamicClasses.methodCache.get(698798718)
                    if (method == null) {
                        val clazz = DynamicClasses.loadClass(
                            ExpandableListView.getPackedPositionChild(0L) + 45,
                            1271 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            TextUtils.getOffsetAfter("", 0).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(first.toInt(), second.toInt(), (second + 1).toByte().toInt(), name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        DynamicClasses.methodCache.put(698798718, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This rotates left by rotation positions. With "abcde" and rotation 2, cArr2[0..2)
            // lands at cArr[3..5) and cArr2[2..5) at cArr[0..3), giving "cdeab". A rotation
            // greater than length makes System.arraycopy throw IndexOutOfBoundsException.
            if (rotation > 0) {
                val entry = decodeCounter + 75
                decodeState = entry % 128
                state.rotation = rotation
                val cArr2 = CharArray(length)
                System.arraycopy(cArr, 0, cArr2, 0, length)
                System.arraycopy(cArr2, 0, cArr, length - state.rotation, state.rotation)
                System.arraycopy(cArr2, state.rotation, cArr, 0, length - state.rotation)
                val exit = decodeCounter + 5
                decodeState = exit % 128
            }
            // This writes the characters back to front, so "cdeab" becomes "baedc". Like the first
            // loop, it ends only because the reflected call advances state.index.
            if (reverse) {
                val cArr3 = CharArray(length)
                // The index must be reset here, because the first loop left it equal to length.
                state.index = 0
                while (state.index < length) {
                    cArr3[state.index] = cArr[length - state.index - 1]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = DynamicClasses.methodCache.get(698798718)
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val classIndex = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 43
                            val classOffset = TextUtils.lastIndexOf("", '0', 0) + 1272
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val clazz = DynamicClasses.loadClass(
                                classIndex,
                                classOffset,
                                (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(first.toInt(), second.toInt(), (second + 1).toByte().toInt(), name)
                            method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            DynamicClasses.methodCache.put(698798718, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                cArr = cArr3
            }
            val str = String(cArr)
            val exit = decodeCounter + 5
            decodeState = exit % 128
            decodedStr[0] = str
        }

        /**
         * This builds a string of third * 4 + 1 bytes. The first byte is 108 - first, and each
         * later byte adds the next nameTable entry, starting at index second + 5. ISO-8859-1 maps
         * each byte to exactly one char, so the string length equals size.
         */
        private fun decodeChunk(first: Int, second: Int, third: Int, decodedChunk: Array<Any?>) {
            var current = 108 - first
            val size = third * 4 + 1
            var tableIndex = second + 4
            val table = nameTable
            val byteArray = ByteArray(size)
            var position = 0
            // A null table only changes the starting value. Any size above one still dereferences
            // the table with !!.
            if (table == null) {
                current = size + tableIndex
            }
            while (true) {
                byteArray[position] = current.toByte()
                // The size check comes before the table read, so a size of 1 returns without
                // touching nameTable.
                if (++position == size) {
                    decodedChunk[0] = String(byteArray, Charsets.ISO_8859_1)
                    return
                }
                tableIndex++
                current += table!![tableIndex]
            }
        }
    }
}
