/*
 * Holds one string value that Gson fills from the JSON key dataValue, and exposes it through a
 * read-only property plus equals, hashCode and toString, which all depend only on that value.
 * toString builds its text prefix at runtime by calling decryptString. decryptString walks a char
 * table one position at a time, passes each char through methods found by reflection and cached in
 * DynamicClassResolver.methodCache, then joins the decoded prefix with the value. decodeMethodName
 * supplies names for some of those reflective methods from the len byte table. The companion init
 * block must set len and the seed fields before any of this runs, and dataValue, equals, hashCode
 * and toString each rewrite the class-wide counters stateA or stateB.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Instances take no constructor arguments, and nothing in this class assigns serializedValue, so a
 * new instance holds null until Gson fills it.
 */
class DorothyActivity {

    /**
     * Gson reads and writes this private field reflectively under the JSON key dataValue, so it
     * needs no public setter and its Kotlin name never appears in the JSON.
     */
    @SerializedName("dataValue")
    private var serializedValue: String? = null

    /**
     * Read-only view of serializedValue; the getter also sets stateA to (stateB + 45) % 128, so
     * stateB 1 gives stateA 46.
     */
    val dataValue: String?
        get() {
            val i = 2 % 2
            val counter = stateB + 45
            stateA = counter % 128
            val parity = counter % 2
            val result = serializedValue
            if (parity != 0) {
                val fault = 27 / 0
            }
            return result
        }

    override fun equals(other: Any?): Boolean {
        val i = 2 % 2
        val counter = stateA + 23
        var next = counter % 128
        stateB = next
        val parity = counter % 2
        // Same reference short-circuits to true before any type check or field comparison.
        if (this === other) {
            next += 87
            stateA = next % 128
            val nextParity = next % 2
            return true
        }
        // The is check fails for null as well as for other types, so equals(null) returns false
        // here.
        if (other !is DorothyActivity) {
            return false
        }
        // Kotlin == is null-safe, so two instances whose values are both null compare equal; this
        // matches hashCode, which maps null to 0.
        if (serializedValue == other.serializedValue) {
            val matchCounter = stateB + 51
            stateA = matchCounter % 128
            if (matchCounter % 2 != 0) {
                throw NullPointerException()
            }
            return true
        }
        val mismatchCounter = stateA + 91
        stateB = mismatchCounter % 128
        val mismatchParity = mismatchCounter % 2
        return false
    }

    override fun hashCode(): Int {
        val i = 2 % 2
        val counter = stateA + 13
        stateB = counter % 128
        val parity = counter % 2
        // Mapping null to 0 keeps equal instances, including two with null values, on the same
        // hash, since both methods look only at serializedValue.
        val hashCode = serializedValue?.hashCode() ?: 0
        if (parity == 0) {
            val fault = 52 / 0
        }
        return hashCode
    }

    override fun toString(): String {
        val i = 2 % 2
        // Key, offset and length for decryptString come from platform calls plus constants; length
        // sets how many chars are decoded and offset shifts where keyChars is read.
        val key = (View.resolveSizeAndState(0, 0, 0) + 37390).toChar()
        val offset = android.os.Process.getGidForName("") + 1
        val length = TextUtils.getOffsetAfter("", 0) + 32
        val out = arrayOfNulls<Any>(1)
        decryptString(key, offset, length, out)
        // intern returns the pooled instance of the decoded prefix; string concatenation turns a
        // null serializedValue into the text null instead of failing.
        val text = (out[0] as String).intern() + serializedValue + ")"
        val counter = stateB + 21
        stateA = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return text
    }

    companion object {
        /**
         * Byte table read by decodeMethodName when building reflective method names; initStatics
         * assigns it from the companion init block.
         */
        private var len: ByteArray? = null

        private var charAtA = 0

        /**
         * Counter pair advanced modulo 128 only inside decryptString; the init block starts them
         * at 0 and 1.
         */
        private var decodeCounterA = 0

        private var decodeCounterB = 0

        /**
         * stateA and stateB live in the companion, so every instance shares them; each instance
         * member derives one counter from the other, keeping the values within 0 to 127.
         */
        private var stateA = 0

        private var stateB = 0

        /**
         * Char table read by decryptString; each decoded character starts from one entry here,
         * picked from the offset argument and the cursor index.
         */
        private var keyChars = CharArray(0)

        /**
         * Seed passed unchanged as the third argument of the per-character mixing method, so every
         * character of every decode receives the same value.
         */
        private var dataB = 0L

        /**
         * Runs once when the class is loaded, before any instance or companion member is used, so
         * len is already set when decodeMethodName first reads it.
         */
        init {
            initStatics()
            decodeCounterA = 0
            decodeCounterB = 1
            stateA = 0
            stateB = 1
            keyChars = charArrayOf()
            dataB = -7339313276698017724L
        }

        // Decodes a string from keyChars through reflectively resolved helper methods; the result goes to out[0].
        private fun decryptString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            val i = 2 % 2
            // cursor carries the current position; nothing in this method increments its index, so
            // both loops depend on the reflected two-argument call to move it forward.
            val cursor = DecodeCursor()
            // One Long per output character, filled in the first phase and narrowed to chars in
            // the second.
            val values = LongArray(length)
            cursor.index = 0
            val startCounter = decodeCounterA + 19
            decodeCounterB = startCounter % 128
            val startParity = startCounter % 2
            // Each pass either finishes, once cursor.index reaches length, or computes one more
            // entry of values.
            while (true) {
                if (cursor.index >= length) {
                    // Second phase: the index restarts at 0 and each Long is narrowed with toInt
                    // then toChar, keeping its low 16 bits; 65601L becomes 65601 and then char 65.
                    val chars = CharArray(length)
                    cursor.index = 0
                    while (cursor.index < length) {
                        chars[cursor.index] = values[cursor.index].toInt().toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            // Lookups go through methodCache by a fixed int key, so class
                            // resolution and getMethod run only on a miss; whichever site fills a
                            // key first decides the Method that every later site under that key
                            // reuses.
                            var method = DynamicClassResolver.methodCache.get(-1779552714)
                            if (method == null) {
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                // resolveClass receives two ints and a char, each built from a
                                // platform reading folded to -1, 0 or 1 and added to a constant.
                                method = (DynamicClassResolver.resolveClass(
                                    (if (zoomControlsTimeout < 0L) -1
                                    else if (zoomControlsTimeout == 0L) 0 else 1) + 54,
                                    (if (currentThreadTimeMillis < -1L) -1
                                    else if (currentThreadTimeMillis == -1L) 0 else 1) + 51,
                                    ((if (scrollFriction > 0.0f) 1
                                    else if (scrollFriction == 0.0f) 0 else -1) + 16896).toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                DynamicClassResolver.methodCache.put(-1779552714, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            // Method.invoke wraps anything the target throws in
                            // InvocationTargetException; rethrowing its cause surfaces the
                            // original exception, and the throwable itself is rethrown when it has
                            // no cause.
                            throw e.cause ?: e
                        }
                        val loopCounter = decodeCounterA + 87
                        decodeCounterB = loopCounter % 128
                        val loopParity = loopCounter % 2
                    }
                    // The String is built only after every slot is filled and is handed back
                    // through out[0], since the method returns nothing.
                    val decoded = String(chars)
                    val endCounter = decodeCounterB + 59
                    decodeCounterA = endCounter % 128
                    if (endCounter % 2 != 0) {
                        throw NullPointerException()
                    }
                    out[0] = decoded
                    return
                }
                val stepCounter = decodeCounterB + 91
                decodeCounterA = stepCounter % 128
                if (stepCounter % 2 != 0) {
                    val position = cursor.index
                    val keyChar = keyChars[offset % cursor.index]
                    val charValue: Long
                    try {
                        // First reflective step turns the char's code into a Long through a static
                        // method that takes one int.
                        val args = arrayOf<Any?>(keyChar.code)
                        var method = DynamicClassResolver.methodCache.get(1526814333)
                        if (method == null) {
                            val targetClass = DynamicClassResolver.resolveClass(
                                (android.os.Process.myTid() shr 22) + 51,
                                867 - (ViewConfiguration.getScrollBarSize() shr 8),
                                (TextUtils.lastIndexOf("", '0', 0, 0) + 30726).toChar()
                            ) as Class<*>
                            val lengthSeed: Byte = 0
                            val startSeed = (lengthSeed + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            // With lengthSeed 0 the name is a single byte, so decodeMethodName
                            // returns before reading len; startSeed 1 here against 0 for the
                            // mixing method is what gives the two lookups different names.
                            decodeMethodName(lengthSeed, startSeed.toShort(), (startSeed - 1).toShort(), nameOut)
                            method = targetClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            DynamicClassResolver.methodCache.put(1526814333, method)
                        }
                        charValue = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val index = cursor.index.toLong()
                    val seed = dataB
                    val mixedValue: Long
                    try {
                        // Arguments are placed to match the long, long, long, int signature
                        // resolved below: char value, position, dataB seed, then key code.
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = seed
                        args[1] = index
                        args[0] = charValue
                        var method = DynamicClassResolver.methodCache.get(790308448)
                        if (method == null) {
                            val first = 47 - (ViewConfiguration.getLongPressTimeout() shr 16)
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val targetClass = DynamicClassResolver.resolveClass(
                                first,
                                645 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                            ) as Class<*>
                            val lengthSeed: Byte = 0
                            val startSeed = lengthSeed
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(lengthSeed, startSeed.toShort(), startSeed.toShort(), nameOut)
                            method = targetClass.getMethod(
                                nameOut[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            DynamicClassResolver.methodCache.put(790308448, method)
                        }
                        mixedValue = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Written to the slot saved in position before cursor is handed to the
                    // advancing call.
                    values[position] = mixedValue
                    // Advance step: cursor is passed as both arguments, and without this call
                    // cursor.index would never reach length.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = DynamicClassResolver.methodCache.get(-1779552714)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (DynamicClassResolver.resolveClass(
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 55,
                                (ViewConfiguration.getScrollBarSize() shr 8) + 52,
                                (16897 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            DynamicClassResolver.methodCache.put(-1779552714, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val position = cursor.index
                    // This branch reads keyChars[offset + cursor.index]; with offset 3, the first
                    // three characters come from entries 3, 4 and 5.
                    val keyChar = keyChars[offset + cursor.index]
                    val charValue: Long
                    try {
                        val args = arrayOf<Any?>(keyChar.code)
                        var method = DynamicClassResolver.methodCache.get(1526814333)
                        if (method == null) {
                            val targetClass = DynamicClassResolver.resolveClass(
                                51 - (ViewConfiguration.getScrollBarSize() shr 8),
                                TextUtils.indexOf("", '0') + 868,
                                (30725 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                            ) as Class<*>
                            val lengthSeed: Byte = 0
                            val startSeed = (lengthSeed + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(lengthSeed, startSeed.toShort(), (startSeed - 1).toShort(), nameOut)
                            method = targetClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            DynamicClassResolver.methodCache.put(1526814333, method)
                        }
                        // The result is cast straight to Long, so the resolved method must return
                        // a long, which reflection boxes.
                        charValue = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val index = cursor.index.toLong()
                    val seed = dataB
                    val mixedValue: Long
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = seed
                        args[1] = index
                        args[0] = charValue
                        var method = DynamicClassResolver.methodCache.get(790308448)
                        if (method == null) {
                            val first = TextUtils.lastIndexOf("", '0', 0) + 48
                            val second = TextUtils.indexOf("", '0', 0) + 646
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val targetClass = DynamicClassResolver.resolveClass(
                                first,
                                second,
                                ((if (zoomControlsTimeout < 0L) -1
                                else if (zoomControlsTimeout == 0L) 0 else 1) - 1).toChar()
                            ) as Class<*>
                            val lengthSeed: Byte = 0
                            val startSeed = lengthSeed
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(lengthSeed, startSeed.toShort(), startSeed.toShort(), nameOut)
                            method = targetClass.getMethod(
                                nameOut[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            DynamicClassResolver.methodCache.put(790308448, method)
                        }
                        mixedValue = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // As in the other branch, the mixed value lands in the slot captured before
                    // cursor moves on.
                    values[position] = mixedValue
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = DynamicClassResolver.methodCache.get(-1779552714)
                        if (method == null) {
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            method = (DynamicClassResolver.resolveClass(
                                56 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                                51 - TextUtils.lastIndexOf("", '0'),
                                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 16897).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            DynamicClassResolver.methodCache.put(-1779552714, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        // Builds a reflective method name from the len table; the result goes to out[0].
        private fun decodeMethodName(lengthSeed: Byte, startSeed: Short, offsetSeed: Short, out: Array<Any?>) {
            // The first byte is startSeed * 4 + 97, and each later byte adds the next len entry to
            // the running value.
            var current = startSeed * 4 + 97
            val data = len
            // The output holds lengthSeed * 4 + 1 bytes; lengthSeed 0 gives exactly one byte.
            val lastIndex = lengthSeed * 4
            // Reading in len begins at offsetSeed * 3 + 4, so offsetSeed 0 starts at entry 4.
            var dataIndex = offsetSeed * 3 + 4
            val bytes = ByteArray(lastIndex + 1)
            var position = -1
            // With no table, the start value moves forward by lastIndex and the read position by
            // one.
            if (data == null) {
                current = lastIndex + current
                dataIndex++
            }
            while (true) {
                position++
                bytes[position] = current.toByte()
                // The loop stops right after writing index lastIndex, so the addition below runs
                // lastIndex times and never for a one-byte name.
                if (position == lastIndex) {
                    // ISO_8859_1 maps each byte to the char of the same unsigned value, so a
                    // running sum truncated by toByte still yields exactly one char per byte.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                current += data!![dataIndex]
                dataIndex++
            }
        }

        /**
         * Called from the companion init before the counters and seeds are assigned; it gives len
         * an empty table.
         */
        internal fun initStatics() {
            len = byteArrayOf()
            charAtA = 231
        }
    }
}
