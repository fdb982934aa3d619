/*
 * Holds three key values that Gson fills from JSON (a production key object and two strings) and
 * exposes them through getters, equals, hashCode and toString. The getters, hashCode and toString
 * also advance two counters, stateA and stateB, that are shared by all instances; each new value
 * is taken modulo 128, and some paths throw when a sum comes out odd or even. toString builds its
 * labels with decode, which reads a slice of encodedChars, runs each character through methods
 * found by reflection and cached in ReflectionLoader.methodCache, and returns the text through a
 * one-element array. buildName derives the names used in those method lookups from nameBytes and a
 * seed.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class CaptureKeys {
    /**
     * Gson maps the JSON field named in the annotation onto this private field; when the JSON
     * lacks that field, the value stays null.
     */
    @SerializedName("productionKey")
    private var  productionKeyField: ProductionKey? = null

    @SerializedName("deviceKey")
    private var  deviceKeyField: String? = null

    @SerializedName("publicKey")
    private var  publicKeyField: String? = null

    /**
     * Sets stateA to (stateB + 47) % 128 and throws NullPointerException when the unreduced sum is
     * odd. With the starting stateB of 1 the sum is 48, which is even, so the field is returned
     * and stateA becomes 48.
     */
    fun getProductionKey(): ProductionKey? {
        val next = stateB + 47
        stateA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return productionKeyField
    }

    /**
     * Never throws. It sets stateB from stateA, then sets stateA from the new stateB. Starting
     * from stateA 0, stateB becomes 27 and stateA becomes 40.
     */
    fun getDeviceKey(): String? {
        val next = stateA + 27
        stateB = next % 128
        val value = deviceKeyField
        val after = stateB + 13
        stateA = after % 128
        return value
    }

    /**
     * Reads stateB once, so both sums start from the same value; stateA ends as (stateB + 105) %
     * 128. With stateB 1 the sum is 106, which is even, so the key is returned.
     */
    fun getPublicKey(): String? {
        val current = stateB
        stateA = (current + 27) % 128
        val value = publicKeyField
        val after = current + 105
        stateA = after % 128
        if (after % 2 != 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * The != checks are Kotlin null-safe equals calls, so two null fields count as equal. Only the
     * production-key mismatch path can throw, and only when stateA + 13 is even. With stateA 0 the
     * sum is 13, so that path returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CaptureKeys) {
            val next = stateA + 65
            stateB = next % 128
            return false
        }
        if (productionKeyField != other.productionKeyField) {
            val next = stateA + 13
            stateB = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return false
        }
        if (deviceKeyField != other.deviceKeyField) {
            return false
        }
        return publicKeyField == other.publicKeyField
    }

    /**
     * The parity of stateA + 69 picks the formula. With stateA 0 the sum is 69, which is odd, so
     * the usual 31-multiplier combination runs, with a null field counting as 0. stateB is then
     * 69, and 69 + 123 = 192 is even, so the result is returned.
     */
    override fun hashCode(): Int {
        val next = stateA + 69
        stateB = next % 128
        val result = if (next % 2 == 0) {
            productionKeyField!!.hashCode() / 72 / deviceKeyField!!.hashCode() / 49 - publicKeyField!!.hashCode()
        } else {
            ((productionKeyField?.hashCode() ?: 0) * 31 + (deviceKeyField?.hashCode() ?: 0)) * 31 + (publicKeyField?.hashCode() ?: 0)
        }
        val after = stateB + 123
        stateA = after % 128
        if (after % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    /**
     * Each decode call gets a key character, an offset into encodedChars and a length, all
     * computed from platform calls. Their results become the prefix and the two labels, which are
     * placed between the field values.
     */
    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        decode(
            ((KeyEvent.getMaxKeyCode() shr 16) + 40383).toChar(),
            Color.red(0),
            View.MeasureSpec.getSize(0) + 38,
            prefixOut
        )
        // decode hands back Any?, so the cast to String relies on decode always storing a String
        // in out[0] when it returns normally.
        val prefix = (prefixOut[0] as String).intern()
        // Kotlin's toString on a nullable value gives the text "null" instead of throwing when no
        // production key was set.
        val productionKeyText = productionKeyField.toString()
        val deviceLabelOut = arrayOfNulls<Any>(1)
        decode(
            View.combineMeasuredStates(0, 0).toChar(),
            38 - View.resolveSize(0, 0),
            11 - ExpandableListView.getPackedPositionChild(0L),
            deviceLabelOut
        )
        val deviceLabel = (deviceLabelOut[0] as String).intern()
        val deviceKey = deviceKeyField
        // Only the sign of the thread CPU time is used. It adds -1, 0 or 1 to the third label's
        // length of 11.
        val threadTime = SystemClock.currentThreadTimeMillis()
        val publicLabelOut = arrayOfNulls<Any>(1)
        decode(
            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
            50 - TextUtils.getOffsetAfter("", 0),
            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 11,
            publicLabelOut
        )
        // String concatenation writes a null deviceKeyField or publicKeyField as "null".
        val text = prefix + productionKeyText + deviceLabel + deviceKey + (publicLabelOut[0] as String).intern() + publicKeyField + ")"
        val after = stateA + 23
        stateB = after % 128
        return text
    }

    /**
     * These counters live in the companion object, so every CaptureKeys instance reads and changes
     * the same values.
     */
    companion object {
        /**
         * buildName reads name deltas from here. When a name has length 1, nothing in this array
         * is indexed.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        /**
         * Only the lowest bit is used, through nameSeed and 1, which gives 1 for 63.
         */
        private val nameSeed: Int = 63
        /**
         * decode reads decodeStateA and writes decodeStateB. decodeStateA itself is not changed by
         * decode, so each loop pass takes the same branch.
         */
        private var decodeStateA: Int = 0
        private var decodeStateB: Int = 1
        private var stateA: Int = 0
        private var stateB: Int = 1
        /**
         * decode indexes this array at offset plus the cursor position, so offset + length must
         * lie within it. Otherwise the index error is rethrown from decode.
         */
        private var encodedChars: CharArray = charArrayOf()
        /**
         * decode passes this value unchanged to the mixing method as its third argument for every
         * character, and it never writes to it.
         */
        private var decodeKey: Long = 8020304015726529599L

        // Decodes an encoded string through methods loaded by reflection and stores it in out[0].
        private fun decode(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            try {
                // The loops never increment position themselves. They rely on the reflectively
                // invoked method that receives the cursor to move it forward, or they would not
                // end.
                val cursor = DecodeCursor()
                // The first pass fills one long per output character, and the second pass narrows
                // them to chars. This order lets every value be computed before any char is
                // written.
                val values = LongArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    val step = decodeStateA + 25
                    decodeStateB = step % 128
                    val index = cursor.position
                    // With decodeStateA at 0 the step is 25, which is odd, so the else branch
                    // below is the one taken.
                    if (step % 2 == 0) {
                        val encoded = encodedChars[offset % cursor.position]
                        // The cache is keyed by fixed integers, and both branches use the same
                        // three keys. Whichever branch resolves a method first fills the cache for
                        // the other, and later characters skip the reflection lookup.
                        var charMethod: Any? = ReflectionLoader.methodCache[1526814333]
                        if (charMethod == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionLoader.loadClass(
                                TextUtils.getOffsetBefore("", 0) + 51,
                                (ViewConfiguration.getEdgeSlop() shr 16) + 867,
                                (30724 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            // nameSeed and 1 gives 1, so shift is 0. buildName(1, 0, 0) then
                            // yields a one-character name, because the length is 1 - 0 * 3.
                            val seed = (nameSeed and 1).toByte()
                            val shift = (seed - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildName(seed, shift.toShort(), shift.toInt(), nameOut)
                            charMethod = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionLoader.methodCache[1526814333] = charMethod
                        }
                        val charValue = (charMethod as Method).invoke(null, encoded.code) as Long
                        val position = cursor.position.toLong()
                        val currentKey = decodeKey
                        var mixMethod: Any? = ReflectionLoader.methodCache[790308448]
                        if (mixMethod == null) {
                            val owner = ReflectionLoader.loadClass(
                                47 - KeyEvent.getDeadChar(0, 0),
                                645 - TextUtils.getCapsMode("", 0, 0),
                                (ImageFormat.getBitsPerPixel(0) + 1).toChar()
                            ) as Class<*>
                            // All-zero arguments also give buildName a length of 1, so this name
                            // is the single seed-derived byte.
                            val seed: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            buildName(seed, seed.toShort(), seed.toInt(), nameOut)
                            mixMethod = owner.getMethod(
                                nameOut[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionLoader.methodCache[790308448] = mixMethod
                        }
                        // The mixed value depends on the looked-up character value, its position,
                        // decodeKey and the caller's key character. The same source character
                        // therefore decodes differently at different positions or under a
                        // different key.
                        val mixed = (mixMethod as Method).invoke(null, charValue, position, currentKey, key.code) as Long
                        values[index] = mixed
                        var advanceMethod: Any? = ReflectionLoader.methodCache[-1779552714]
                        if (advanceMethod == null) {
                            advanceMethod = (ReflectionLoader.loadClass(
                                55 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 52,
                                (Process.getGidForName("") + 16898).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionLoader.methodCache[-1779552714] = advanceMethod
                        }
                        (advanceMethod as Method).invoke(null, cursor, cursor)
                    } else {
                        // Unlike the even branch, this branch adds the position to the offset, so
                        // characters are read one after another from the offset onward.
                        val encoded = encodedChars[offset + cursor.position]
                        var charMethod: Any? = ReflectionLoader.methodCache[1526814333]
                        if (charMethod == null) {
                            val owner = ReflectionLoader.loadClass(
                                View.MeasureSpec.getSize(0) + 51,
                                867 - View.MeasureSpec.getMode(0),
                                (30725 - (Process.myTid() shr 22)).toChar()
                            ) as Class<*>
                            val seed = (nameSeed and 1).toByte()
                            val shift = (seed - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildName(seed, shift.toShort(), shift.toInt(), nameOut)
                            charMethod = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionLoader.methodCache[1526814333] = charMethod
                        }
                        val charValue = (charMethod as Method).invoke(null, encoded.code) as Long
                        val position = cursor.position.toLong()
                        val currentKey = decodeKey
                        var mixMethod: Any? = ReflectionLoader.methodCache[790308448]
                        if (mixMethod == null) {
                            // Only the signs of the uptime and the converted degrees are used
                            // here, so each shifts its loadClass argument by at most one.
                            val uptime = SystemClock.uptimeMillis()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ReflectionLoader.loadClass(
                                48 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                                645 - Drawable.resolveOpacity(0, 0),
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                            ) as Class<*>
                            val seed: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            buildName(seed, seed.toShort(), seed.toInt(), nameOut)
                            mixMethod = owner.getMethod(
                                nameOut[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionLoader.methodCache[790308448] = mixMethod
                        }
                        val mixed = (mixMethod as Method).invoke(null, charValue, position, currentKey, key.code) as Long
                        values[index] = mixed
                        var advanceMethod: Any? = ReflectionLoader.methodCache[-1779552714]
                        if (advanceMethod == null) {
                            val elapsed = SystemClock.elapsedRealtime()
                            advanceMethod = (ReflectionLoader.loadClass(
                                TextUtils.getOffsetBefore("", 0) + 55,
                                53 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                                (View.resolveSize(0, 0) + 16897).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionLoader.methodCache[-1779552714] = advanceMethod
                        }
                        (advanceMethod as Method).invoke(null, cursor, cursor)
                    }
                }
                // Each long is narrowed to Int and then to Char, which keeps its low 16 bits. For
                // example, 65601 becomes char code 65.
                val chars = CharArray(length)
                // The same cursor is reused for the second pass, so its position must be reset to
                // 0 first.
                cursor.position = 0
                while (cursor.position < length) {
                    val step = decodeStateA + 25
                    decodeStateB = step % 128
                    // In this branch the loop stores one char, advances the cursor and then throws
                    // NullPointerException. That exception has no cause, so the catch rethrows it
                    // unchanged.
                    if (step % 2 == 0) {
                        chars[cursor.position] = values[cursor.position].toInt().toChar()
                        var advanceMethod: Any? = ReflectionLoader.methodCache[-1779552714]
                        if (advanceMethod == null) {
                            advanceMethod = (ReflectionLoader.loadClass(
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 55,
                                52 - (ViewConfiguration.getTouchSlop() shr 8),
                                (Drawable.resolveOpacity(0, 0) + 16897).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionLoader.methodCache[-1779552714] = advanceMethod
                        }
                        (advanceMethod as Method).invoke(null, cursor, cursor)
                        throw NullPointerException()
                    }
                    chars[cursor.position] = values[cursor.position].toInt().toChar()
                    var advanceMethod: Any? = ReflectionLoader.methodCache[-1779552714]
                    if (advanceMethod == null) {
                        val complex = TypedValue.complexToFloat(0)
                        advanceMethod = (ReflectionLoader.loadClass(
                            54 - TextUtils.lastIndexOf("", '0', 0),
                            (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 52,
                            (16897 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionLoader.methodCache[-1779552714] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                }
                // The result goes to out[0] instead of being returned, which is why every caller
                // reads and casts element 0.
                out[0] = String(chars)
            } catch (failure: Throwable) {
                // Reflection wraps the real error; rethrow its cause when there is one.
                throw failure.cause ?: failure
            }
        }

        // Builds a method name from nameBytes and stores it in out[0].
        private fun buildName(seed: Byte, lengthFactor: Short, offsetFactor: Int, out: Array<Any?>) {
            // The name length is 1 - 3 * lengthFactor, so lengthFactor 0 gives 1 and -1 gives 4. A
            // positive lengthFactor would make the array size negative.
            val length = 1 - lengthFactor * 3
            // Delta reads begin at this index of nameBytes and then move forward one byte for each
            // further character.
            var position = 4 - offsetFactor * 2
            // The first byte is seed * 4 + 97, and each later byte is the previous one minus the
            // next delta. With seed 0 the first byte is 97, and a delta of 3 would make the second
            // 94.
            var current = seed * 4 + 97
            val source = nameBytes
            val result = ByteArray(length)
            var written = 0
            var delta = length
            var done = false
            if (source != null) {
                result[written++] = current.toByte()
                // When the length is 1, the loop is skipped and nameBytes is never read, which is
                // the case for both names decode requests.
                if (written == length) {
                    done = true
                } else {
                    delta = source[position].toInt()
                }
            }
            if (!done) {
                while (true) {
                    // Before each write, the loop subtracts the pending delta and advances the
                    // index. It checks the length before reading another delta, so the byte after
                    // the last one used is never read.
                    current -= delta
                    position++
                    result[written++] = current.toByte()
                    if (written == length) {
                        break
                    }
                    delta = source!![position].toInt()
                }
            }
            // Each byte becomes one char with a zero high byte.
            out[0] = String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
        }
    }
}
