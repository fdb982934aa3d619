/*
 * Models a validation reply that Gson fills from the JSON keys named in @SerializedName, with a
 * nested Body that holds a device id and a ranking. Callers read only bodyValue and the Body
 * getters. Both classes define value equality and hashing over all their fields. Their toString
 * methods join the field values with labels built at runtime by private companion decoders. Each
 * decoding step is a java.lang.reflect.Method that is resolved through ReflectionCache, stored
 * under a fixed integer key, and invoked with any thrown exception unwrapped.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Gson writes these private fields reflectively, so a key missing from the JSON leaves its field
 * null. Only body is exposed, through bodyValue. The other four fields are read only by equals,
 * hashCode and toString in this class.
 */
class ValidationResponse {
    @SerializedName("body")
    private var body: Body? = null

    @SerializedName("dateTime")
    private var dateTime: String? = null

    @SerializedName("success")
    private var success: Boolean? = null

    @SerializedName("endPointValidate")
    private var endPointValidate: String? = null

    /**
     * Declared as Any?, so Gson chooses the runtime type from the JSON value: an object becomes a
     * map, an array a list, and a scalar a string, number or boolean.
     */
    @SerializedName("extraBody")
    private var extraBody: Any? = null

    /**
     * Read-only view of body; it is null when the reply had no "body" key.
     */
    val bodyValue: Body?
        get() = body

    class Body {
        /**
         * The JSON key is spelled "deviceID" while the property is deviceId. The annotation fixes
         * the key, so renaming the property does not change what Gson reads.
         */
        @SerializedName("deviceID")
        private var deviceId: String? = null

        @SerializedName("ranking")
        private var ranking: String? = null

        val deviceIdValue: String?
            get() = deviceId

        val rankingValue: String?
            get() = ranking

        companion object {
            /**
             * encodedBytes is the table that lookupName walks. secretChar, secretInt and
             * secretLong are folded into every output character of decodeString.
             */
            private var encodedBytes: ByteArray = ByteArray(0)
            private var keySeed: Int = 202
            private var secretChar: Char = '\uf159'
            private var secretInt: Int = 853895834
            private var secretLong: Long = -5525783349831274151L

            // Decodes the characters of data with a keyed state table whose steps are resolved through reflection.
            private fun decodeString(shift: Int, state: String, data: String, key: String, keyMask: Char): String {
                // Works on per-call copies of key and state, so each call starts from the tables
                // its arguments describe. One output character is produced per data character, and
                // the tables are changed as the loop advances.
                val keyChars = key.toCharArray()
                val dataChars = data.toCharArray()
                val stateChars = state.toCharArray()
                val cipher = CipherState()
                val keyCopy = CharArray(keyChars.size)
                val stateCopy = CharArray(stateChars.size)
                System.arraycopy(keyChars, 0, keyCopy, 0, keyChars.size)
                System.arraycopy(stateChars, 0, stateCopy, 0, stateChars.size)
                // Before the loop, the first key character is XORed with keyMask and the third
                // state character is raised by shift, so both arguments perturb the tables. state
                // must therefore have at least three characters.
                keyCopy[0] = (keyCopy[0].code xor keyMask.code).toChar()
                stateCopy[2] = (stateCopy[2].code + shift).toChar()
                val output = CharArray(dataChars.size)
                cipher.index = 0
                while (cipher.index < dataChars.size) {
                    val first = try {
                        // The resolved Method is cached under 1701627852. The class load and
                        // getMethod run only while the cache lacks that key; every later character
                        // and later call reuses the cached Method.
                        var method = ReflectionCache.methods.get(1701627852)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                Process.getGidForName("") + 28,
                                Process.getGidForName("") + 2013,
                                (TextUtils.indexOf("", "", 0) + 33769).toChar()
                            ) as Class<*>
                            method = owner.getMethod(
                                lookupName(0, 0, encodedBytes.size.toByte().toInt()),
                                Any::class.java
                            )
                            ReflectionCache.methods.put(1701627852, method)
                        }
                        (method as Method).invoke(null, cipher) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps an exception thrown by the target in
                        // InvocationTargetException. Rethrowing its cause surfaces the original
                        // exception, and when there is no cause, such as a lookup failure, e
                        // itself is rethrown.
                        throw e.cause ?: e
                    }
                    val second = try {
                        var method = ReflectionCache.methods.get(1686150497)
                        if (method == null) {
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
                            val owner = ReflectionCache.loadClass(
                                55 - View.resolveSize(0, 0),
                                1140 - AndroidCharacter.getMirror('0').code,
                                (if (complexToFraction > 0.0F) 1 else if (complexToFraction == 0.0F) 0 else -1).toChar()
                            ) as Class<*>
                            method = owner.getMethod(lookupName(0, 0, 0), Any::class.java)
                            ReflectionCache.methods.put(1686150497, method)
                        }
                        (method as Method).invoke(null, cipher) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The key slot cycles with the index modulo 4, so index 5 uses slot 1 and
                    // index 8 uses slot 0. That character code is multiplied by 32718.
                    val keyProduct = keyCopy[cipher.index % 4].code * 32718
                    val stateChar = stateCopy[first]
                    // This call's return value is discarded. It receives cipher together with
                    // keyProduct and the state character at first.
                    try {
                        var method = ReflectionCache.methods.get(1798546916)
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val owner = ReflectionCache.loadClass(
                                (KeyEvent.getMaxKeyCode() shr 16) + 28,
                                (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 2521,
                                ((ViewConfiguration.getTapTimeout() shr 16) + 5643).toChar()
                            ) as Class<*>
                            method = owner.getMethod(
                                lookupName(0, 0, 3),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(1798546916, method)
                        }
                        (method as Method).invoke(null, cipher, keyProduct, stateChar.code)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondProduct = keyCopy[second].code * 32718
                    // This reads the same state slot, first, as stateChar did, but it is paired
                    // with the key slot chosen by second.
                    val secondStateChar = stateCopy[first]
                    val mixed = try {
                        var method = ReflectionCache.methods.get(44862285)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                27 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                2440 - TextUtils.indexOf("", "", 0),
                                View.getDefaultSize(0, 0).toChar()
                            ) as Class<*>
                            method = owner.getMethod(
                                lookupName(0, 0, 2),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(44862285, method)
                        }
                        (method as Method).invoke(null, secondProduct, secondStateChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Slot second of the state is overwritten with the mixed result, and slot
                    // second of the key with cipher.value. Because the tables are rewritten on
                    // each pass, each output character depends on all the earlier steps.
                    stateCopy[second] = mixed
                    keyCopy[second] = cipher.value
                    val position = cipher.index
                    val dataChar = dataChars[cipher.index]
                    // The output character XORs the freshly written key character, the data
                    // character and three constants. Each constant is a secret field XORed with
                    // the same 64-bit mask. The secretInt term is cut to 32 bits and the
                    // secretChar term to 16 bits, and the final toChar keeps the low 16 bits of
                    // the whole result.
                    output[position] = (keyCopy[second].code.toLong()
                            xor dataChar.code.toLong()
                            xor (secretLong xor -0x4caf86ae08760ea7L)
                            xor (secretInt.toLong() xor -0x4caf86ae08760ea7L).toInt().toLong()
                            xor (secretChar.code.toLong() xor -0x4caf86ae08760ea7L).toInt().toChar().code.toLong())
                        .toInt().toChar()
                    cipher.index++
                }
                return String(output)
            }

            // Builds a reflective method name from the byte table.
            private fun lookupName(b: Int, b1: Int, b2: Int): String {
                // The first output byte is 116 - b2, and each later byte is the previous value
                // minus the next table byte, starting at index b1 * 2 + 4. With b = 0 the length
                // is 1, so, for example, b2 = 3 yields the single byte 113 and the table is never
                // read.
                val start = 116 - b2
                var index = b1 * 2 + 4
                val length = 1 - b * 3
                val bytes = encodedBytes
                val out = ByteArray(length)
                var pos = 0
                out[pos++] = start.toByte()
                if (pos != length) {
                    var step = bytes[index].toInt()
                    var value = start
                    while (true) {
                        index++
                        value -= step
                        out[pos++] = value.toByte()
                        if (pos == length) {
                            break
                        }
                        step = bytes[index].toInt()
                    }
                }
                // ISO_8859_1 maps each byte to exactly one character, so the name has exactly as
                // many characters as there are bytes.
                return String(out, Charsets.ISO_8859_1)
            }
        }

        /**
         * Kotlin's != calls String.equals and treats two nulls as equal, so two Bodies whose
         * fields are both null compare equal.
         */
        override fun equals(other: Any?): Boolean {
            val i = 2 % 2
            if (this === other) return true
            if (other !is Body) return false
            val that = other
            if (deviceId != that.deviceId) return false
            if (ranking != that.ranking) return false
            return true
        }

        override fun hashCode(): Int {
            val i = 2 % 2
            // Kotlin's Any?.hashCode() extension returns 0 for null. A Body with both fields null
            // hashes to 31 * 0 + 0 = 0, which agrees with equals.
            var result = deviceId.hashCode()
            result = 31 * result + ranking.hashCode()
            return result
        }

        /**
         * Builds a decoded label, then deviceId, then a second decoded label, then ranking. String
         * concatenation renders null fields as "null". Both labels start from a four-character
         * state of zeros, and their shift and mask come from platform calls. intern returns the
         * pooled instance of each label.
         */
        override fun toString(): String {
            val i = 2 % 2
            val resolveSizeAndState = View.resolveSizeAndState(0, 0, 0)
            val c = TextUtils.indexOf("", "", 0, 0).toChar()
            val prefix = decodeString(resolveSizeAndState, "\u0000\u0000\u0000\u0000", "", "", c).intern()
            val shift = ViewConfiguration.getScrollBarSize() shr 8
            val c1 = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
            return prefix + deviceId + decodeString(shift, "\u0000\u0000\u0000\u0000", "", "", c1).intern() + ranking + ""
        }
    }

    /**
     * body is compared through Body.equals and extraBody through the equals of whatever runtime
     * type Gson produced. Null on both sides counts as equal.
     */
    override fun equals(other: Any?): Boolean {
        val i = 2 % 2
        if (this === other) return true
        if (other !is ValidationResponse) return false
        val that = other
        if (body != that.body) return false
        if (dateTime != that.dateTime) return false
        if (endPointValidate != that.endPointValidate) return false
        if (extraBody != that.extraBody) return false
        if (success != that.success) return false
        return true
    }

    /**
     * Combines the same five fields that equals compares, each multiplied in with 31, and a null
     * field contributes 0. Equal objects therefore hash alike, and the fixed field order keeps the
     * result stable.
     */
    override fun hashCode(): Int {
        val i = 2 % 2
        var result = body?.hashCode() ?: 0
        result = 31 * result + (dateTime?.hashCode() ?: 0)
        result = 31 * result + (endPointValidate?.hashCode() ?: 0)
        result = 31 * result + (extraBody?.hashCode() ?: 0)
        result = 31 * result + (success?.hashCode() ?: 0)
        return result
    }

    /**
     * Each of the five labels comes from decode with its own key, offset and length into
     * encodedChars. body.toString() goes to Body.toString, or yields "null" when the body is
     * absent.
     */
    override fun toString(): String {
        val i = 2 % 2
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val prefix = decode(
            ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar(),
            -1 - TextUtils.lastIndexOf("", '0', 0),
            View.MeasureSpec.getMode(0) + 20
        ).intern()
        val bodyText = body.toString()
        val dateTimeLabel = decode(
            (40460 - TextUtils.indexOf("", "")).toChar(),
            (ViewConfiguration.getTapTimeout() shr 16) + 20,
            11 - TextUtils.indexOf("", "", 0)
        ).intern()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val endPointLabel = decode(
            (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar(),
            32 - (if (scrollFriction > 0.0F) 1 else if (scrollFriction == 0.0F) 0 else -1),
            19 - (ViewConfiguration.getPressedStateDuration() shr 16)
        ).intern()
        val extraBodyLabel = decode(
            KeyEvent.getDeadChar(0, 0).toChar(),
            50 - View.combineMeasuredStates(0, 0),
            AndroidCharacter.getMirror('0').code - 36
        ).intern()
        val extraBodyText = extraBody.toString()
        val complexToFloat = TypedValue.complexToFloat(0)
        val successLabel = decode(
            ExpandableListView.getPackedPositionGroup(0L).toChar(),
            (ViewConfiguration.getEdgeSlop() shr 16) + 62,
            (if (complexToFloat > 0.0F) 1 else if (complexToFloat == 0.0F) 0 else -1) + 10
        ).intern()
        return prefix + bodyText + dateTimeLabel + dateTime + endPointLabel + endPointValidate + extraBodyLabel +
                extraBodyText + successLabel + success + ""
    }

    companion object {
        /**
         * encodedChars is sliced by decode, mixKey is passed to every mixing step, and
         * encodedBytes is the table that this companion's lookupName walks.
         */
        private var encodedBytes: ByteArray = ByteArray(0)
        private var keySeed: Int = 146
        private var encodedChars: CharArray = charArrayOf()
        private var mixKey: Long = -7862700317015114288L

        // Decodes length characters starting at offset, each step resolved through reflection.
        private fun decode(key: Char, offset: Int, length: Int): String {
            // Runs two passes. The first computes a Long for each position through two reflective
            // steps, and the second narrows those values to characters.
            val counter = Counter()
            val values = LongArray(length)
            counter.index = 0
            while (counter.index < length) {
                val index = counter.index
                // Reads encodedChars from offset up to offset + length - 1, so that range must lie
                // inside the array or indexing throws.
                val encoded = encodedChars[offset + counter.index]
                val scrambled = try {
                    var method = ReflectionCache.methods.get(1526814333)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            51 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 867,
                            (30725 - KeyEvent.getDeadChar(0, 0)).toChar()
                        ) as Class<*>
                        method = owner.getMethod(lookupName(1, 0, 0), Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(1526814333, method)
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val position = counter.index.toLong()
                val mixed = try {
                    var method = ReflectionCache.methods.get(790308448)
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ReflectionCache.loadClass(
                            47 - (ViewConfiguration.getTapTimeout() shr 16),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 645,
                            ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1).toChar()
                        ) as Class<*>
                        method = owner.getMethod(
                            lookupName(0, 0, 0),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(790308448, method)
                    }
                    (method as Method).invoke(null, scrambled, position, mixKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The result is stored at the index captured before the counter call below, which
                // may change counter.index.
                values[index] = mixed
                try {
                    var method = ReflectionCache.methods.get(-1779552714)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            55 - KeyEvent.getDeadChar(0, 0),
                            52 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (Color.red(0) + 16897).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            counter.index = 0
            while (counter.index < length) {
                // toInt().toChar() keeps the low 16 bits of each computed Long.
                chars[counter.index] = values[counter.index].toInt().toChar()
                try {
                    // This uses the same cache key, -1779552714, as the first loop, so once that
                    // loop has resolved the Method, this lookup is skipped.
                    var method = ReflectionCache.methods.get(-1779552714)
                    if (method == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        method = (ReflectionCache.loadClass(
                            55 - View.resolveSize(0, 0),
                            52 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 16897).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }

        // Builds a reflective method name from the byte table.
        private fun lookupName(s: Int, b: Int, b1: Int): String {
            // The output has b * 2 + 1 bytes. The first byte is s * 4 + 97, and each later byte
            // adds the next table byte, read after index has been moved one past 3 - b1 * 2. With
            // s = 1 and b = 0, the single byte 101 is returned before any table byte is read.
            var index = 3 - b1 * 2
            var value = s * 4 + 97
            val last = b * 2
            val bytes = encodedBytes
            val out = ByteArray(last + 1)
            var pos = 0
            while (true) {
                out[pos] = value.toByte()
                index++
                if (pos == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                value += bytes[index]
                pos++
            }
        }
    }
}
