/*
 * Holds a validation response that Gson fills from the JSON keys dateTime, endPointValidate,
 * success, body and extraBody, and compares instances by value. equals and hashCode both cover all
 * five fields, so equal objects hash alike. toString builds its field labels at runtime through
 * decodeString, which maps characters of keyChars through static methods found by reflection and
 * caches them in ReflectiveAccess.methodCache. The names of two of those methods come from
 * decodeName, which builds them from decodeKey bytes. Companion counters are shared by every
 * instance, and several methods update them as a side effect.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * All properties but body are mutable vars, and hashCode reads them. Changing one while an
 * instance is a key in a hash-based collection moves it to a different bucket.
 */
class ValidationResponse(
    @SerializedName("dateTime")
    var dateTime: String? = null,

    @SerializedName("endPointValidate")
    var endPointValidate: String? = null,

    @SerializedName("success")
    var success: Boolean? = null,

    @SerializedName("body")
    private val body: String? = null,

    @SerializedName("extraBody")
    var extraBody: String? = null
) {

    /**
     * Gson fills body by field reflection, and that works even though the field is private. This
     * getter is the only public read path for body. The stateSlot writes around it do not change
     * the returned value.
     */
    fun getBody(): String? {
        val cursor = stateCursor
        stateSlot = (cursor + 41) % 128
        val result = body
        stateSlot = (cursor + 1) % 128
        return result
    }

    /**
     * Anything that is not a ValidationResponse, null included, takes the final branch and yields
     * false. Each field is compared with Kotlin's null-aware !=, so two null values count as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is ValidationResponse) {
            if (dateTime != other.dateTime) {
                return false
            }
            if (endPointValidate != other.endPointValidate) {
                stateSlot = (stateCursor + 51) % 128
                return false
            }
            if (success != other.success) {
                return false
            }
            if (body != other.body) {
                stateSlot = (stateCursor + 57) % 128
                return false
            }
            if (extraBody != other.extraBody) {
                return false
            }
            return true
        }
        stateCursor = (stateSlot + 121) % 128
        return false
    }

    /**
     * Uses the usual multiply-by-31 fold, with 0 standing in for a null field. For example, when
     * only success is true, Boolean.hashCode(true) = 1231. The fold is then (0+1231)*31 = 38161,
     * then 38161*31 = 1182991, plus 0 for extraBody. The result is 1182991.
     */
    override fun hashCode(): Int {
        val dateTime = this.dateTime
        val result: Int
        if (dateTime == null) {
            stateCursor = (stateSlot + 59) % 128
            stateSlot = (stateCursor + 123) % 128
            result = 0
        } else {
            result = dateTime.hashCode()
        }
        val endPointValidate = this.endPointValidate
        // This line folds endPointValidate in and multiplies by 31 once more, so the success hash
        // that follows lands in its own position.
        val result2 = (result * 31 + (endPointValidate?.hashCode() ?: 0)) * 31
        val success = this.success
        val successHash: Int
        if (success == null) {
            stateCursor = (stateSlot + 53) % 128
            successHash = 0
        } else {
            successHash = success.hashCode()
        }
        val result3 = (result2 + successHash) * 31
        val body = this.body
        val bodyHash: Int
        if (body == null) {
            stateSlot = (stateCursor + 71) % 128
            bodyHash = 0
        } else {
            bodyHash = body.hashCode()
        }
        val result4 = (result3 + bodyHash) * 31
        val extraBody = this.extraBody
        return result4 + (extraBody?.hashCode() ?: 0)
    }

    /**
     * Each of the five labels is decoded into a one-element array before any appending starts.
     * decodeString always writes out[0] before it returns normally, and the casts below depend on
     * that.
     */
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        decodeString(
            (2031 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
            View.MeasureSpec.makeMeasureSpec(0, 0),
            AndroidCharacter.getMirror('0').code - 28,
            prefix
        )
        val endPointLabel = arrayOfNulls<Any>(1)
        decodeString(
            (Color.rgb(0, 0, 0) + 16813318).toChar(),
            21 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
            20 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
            endPointLabel
        )
        val successLabel = arrayOfNulls<Any>(1)
        decodeString(
            PointF.length(0.0f, 0.0f).compareTo(0.0f).toChar(),
            View.resolveSize(0, 0) + 39,
            10 - View.resolveSize(0, 0),
            successLabel
        )
        val bodyLabel = arrayOfNulls<Any>(1)
        decodeString(
            (View.MeasureSpec.makeMeasureSpec(0, 0) + 34834).toChar(),
            49 - View.resolveSizeAndState(0, 0, 0),
            7 - (ViewConfiguration.getLongPressTimeout() shr 16),
            bodyLabel
        )
        val extraBodyLabel = arrayOfNulls<Any>(1)
        decodeString(
            (SystemClock.elapsedRealtimeNanos().compareTo(0L) + 46474).toChar(),
            56 - TextUtils.getOffsetBefore("", 0),
            Color.red(0) + 12,
            extraBodyLabel
        )
        // StringBuilder.append writes a null field as the text null, so a response with no values
        // still formats without error.
        val sb = StringBuilder((prefix[0] as String).intern())
        sb.append(dateTime)
        sb.append((endPointLabel[0] as String).intern())
        sb.append(endPointValidate)
        sb.append((successLabel[0] as String).intern())
        sb.append(success)
        sb.append((bodyLabel[0] as String).intern())
        sb.append(body)
        sb.append((extraBodyLabel[0] as String).intern())
        sb.append(extraBody)
        // The closing parenthesis is appended literally, while every other delimiter comes from
        // the decoded labels.
        sb.append(')')
        val sb2 = sb.toString()
        stateSlot = (stateCursor + 89) % 128
        return sb2
    }

    companion object {
        /**
         * This is the byte source that decodeName reads when a name is longer than one character.
         * initDecodeKey assigns it.
         */
        private var decodeKey: ByteArray? = null
        private var decodeKeyOffset = 0

        /**
         * Kotlin runs companion initializers and init blocks in source order. This block must stay
         * below the decodeKey declaration, or that declaration's null initializer would overwrite
         * what initDecodeKey sets.
         */
        init {
            initDecodeKey()
        }

        /**
         * The parity of counterA + 31 picks the branch in decodeString, and each call advances
         * counterA. Starting from 0, the first step is 31, which is odd, so the first call takes
         * the offset + index branch.
         */
        private var counterA = 0
        private var counterB = 1
        /**
         * stateCursor and stateSlot belong to the companion, so every instance shares them. They
         * start at 0 and 1 and only ever receive non-negative sums reduced % 128, which keeps them
         * within 0..127.
         */
        private var stateCursor = 0
        private var stateSlot = 1
        /**
         * These are the source characters decodeString reads. A call's offset and length must stay
         * within this array's bounds.
         */
        private var keyChars: CharArray = CharArray(0)
        /**
         * This value is passed unchanged as the third argument of the mixing call in decodeString.
         */
        private var keySeed = 8237653369621457243L

        // Decodes `length` characters from keyChars, mixing each one through reflectively loaded helpers.
        private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // The cursor's index is the loop variable of both passes. The reflected advance call
            // receives the cursor and changes it.
            val cursor = DecodeCursor()
            // Holds one long per output character. The second pass narrows these values to chars.
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                // counterA does not change inside this loop, so every character of one call takes
                // the same branch.
                val step = counterA + 31
                counterB = step % 128
                if (step % 2 == 0) {
                    val index = cursor.index
                    // In this branch the index is offset shifted right by the position, while the
                    // other branch uses offset plus the position.
                    val keyChar = keyChars[offset shr cursor.index]
                    val charValue = try {
                        val args = arrayOf<Any?>(keyChar.code)
                        // The Method is resolved once, then reused from methodCache under this key
                        // for every later character and call. Passing null to invoke requires the
                        // method to be static.
                        var method = ReflectiveAccess.methodCache[1526814333]
                        if (method == null) {
                            val clazz = ReflectiveAccess.findClass(
                                TextUtils.indexOf("", "") + 51,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 867,
                                (View.MeasureSpec.getSize(0) + 30725).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            // decodeName with base 0, size 0 and start -1 gives keyIndex 3, last 0
                            // and value 101. It produces a one-byte name and returns without
                            // reading decodeKey.
                            decodeName(b.toShort(), b1.toShort(), (b1 - 1).toShort(), name)
                            method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectiveAccess.methodCache[1526814333] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Method.invoke wraps the target's exception in InvocationTargetException.
                        // Rethrowing the cause lets callers see the original exception.
                        throw e.cause ?: e
                    }
                    val position = cursor.index.toLong()
                    val seed = keySeed
                    val mixed = try {
                        // The argument order must match the reflected signature (long, long, long,
                        // int). The arguments are the converted character, its position, keySeed
                        // and the key's code.
                        val args = arrayOf<Any?>(charValue, position, seed, key.code)
                        var method = ReflectiveAccess.methodCache[790308448]
                        if (method == null) {
                            val clazz = ReflectiveAccess.findClass(
                                (Process.myPid() shr 22) + 47,
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 645,
                                View.resolveSizeAndState(0, 0, 0).toChar()
                            ) as Class<*>
                            val b: Byte = 1
                            val b1: Byte = (b - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // Here base is 1 and size 0, so value starts at 101 - 4 = 97. This
                            // again gives a one-byte name, and decodeKey is never touched.
                            decodeName(b.toShort(), b1.toShort(), (b1 - 1).toShort(), name)
                            method = clazz.getMethod(
                                name[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectiveAccess.methodCache[790308448] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[index] = mixed
                    // Nothing else in this loop changes cursor.index, so the loop ends only if
                    // this call advances it.
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = ReflectiveAccess.methodCache[-1779552714]
                        if (method == null) {
                            method = (ReflectiveAccess.findClass(
                                55 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                TextUtils.indexOf("", '0', 0) + 53,
                                (View.MeasureSpec.getMode(0) + 16897).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectiveAccess.methodCache[-1779552714] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val index = cursor.index
                    // Precondition: offset + length must not exceed keyChars.size, or this index
                    // throws ArrayIndexOutOfBoundsException.
                    val keyChar = keyChars[offset + cursor.index]
                    val charValue = try {
                        val args = arrayOf<Any?>(keyChar.code)
                        var method = ReflectiveAccess.methodCache[1526814333]
                        if (method == null) {
                            val clazz = ReflectiveAccess.findClass(
                                51 - View.combineMeasuredStates(0, 0),
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 867,
                                (30725 - TextUtils.getOffsetBefore("", 0)).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toShort(), b1.toShort(), (b1 - 1).toShort(), name)
                            method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectiveAccess.methodCache[1526814333] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val position = cursor.index.toLong()
                    val seed = keySeed
                    val mixed = try {
                        val args = arrayOf<Any?>(charValue, position, seed, key.code)
                        var method = ReflectiveAccess.methodCache[790308448]
                        if (method == null) {
                            val clazz = ReflectiveAccess.findClass(
                                Color.green(0) + 47,
                                645 - KeyEvent.normalizeMetaState(0),
                                View.MeasureSpec.getSize(0).toChar()
                            ) as Class<*>
                            val b: Byte = 1
                            val b1: Byte = (b - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toShort(), b1.toShort(), (b1 - 1).toShort(), name)
                            method = clazz.getMethod(
                                name[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectiveAccess.methodCache[790308448] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The value is stored at the index captured before the advance call, so each
                    // slot matches the position used in the mixing call.
                    values[index] = mixed
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = ReflectiveAccess.methodCache[-1779552714]
                        if (method == null) {
                            method = (ReflectiveAccess.findClass(
                                56 - Process.getElapsedCpuTime().compareTo(0L),
                                (ViewConfiguration.getEdgeSlop() shr 16) + 52,
                                (Color.alpha(0) + 16897).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectiveAccess.methodCache[-1779552714] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The second pass reuses the same cursor, so it is reset to 0 and again relies on the
            // reflected call to advance.
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                // toInt().toChar() keeps only the low 16 bits, so for example 0x10041L becomes the
                // char 0x0041.
                chars[cursor.index] = values[cursor.index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = ReflectiveAccess.methodCache[-1779552714]
                    if (method == null) {
                        method = (ReflectiveAccess.findClass(
                            TextUtils.indexOf("", '0', 0) + 56,
                            53 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 16897).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectiveAccess.methodCache[-1779552714] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // counterB is fixed during this loop, so counterA receives the same value on every
                // pass. From counterA 0, counterB is 31 and counterA becomes 92, which makes the
                // next call's step 123.
                val step = counterB + 61
                counterA = step % 128
            }
            out[0] = String(chars)
        }

        // Builds a method name from decodeKey, one byte per step.
        private fun decodeName(base: Short, size: Short, start: Short, out: Array<Any?>) {
            // keyIndex points just before the next decodeKey byte to add, because the loop
            // increments it before reading.
            var keyIndex = start + 4
            // The name is last + 1 bytes long, so a size of 0 yields exactly one byte.
            val last = size * 4
            var value = 101 - base * 4
            val key = decodeKey
            val bytes = ByteArray(last + 1)
            var pos: Int
            if (key == null) {
                // When decodeKey is null, keyIndex is folded into the first byte. Later steps
                // would still dereference the key, so a null key only works when size is 0.
                value += keyIndex
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                // Each byte is a running sum. value accumulates decodeKey entries, and storing it
                // as a byte keeps only its low 8 bits.
                bytes[pos] = value.toByte()
                keyIndex++
                if (pos == last) {
                    // The String(byte[], hibyte) constructor sets each char to (0 << 8) | (b &
                    // 0xff), so every byte maps to a char in 0..255 without using a charset.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                pos++
                value = key!![keyIndex] + value
            }
        }

        /**
         * Called only from the companion init block, so it runs once, before any decodeName call
         * can read decodeKey.
         */
        private fun initDecodeKey() {
            decodeKey = ByteArray(0)
            decodeKeyOffset = 20
        }
    }
}
