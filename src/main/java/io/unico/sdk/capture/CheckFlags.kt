/*
 * Holds seven nullable Boolean values and gives them value equality, hashing and a text form. Five
 * values are read through plain getters and the seventh through flagG, while the sixth is reached
 * only through selfCheck, which forwards to the companion's readFlagSix. toString builds each of
 * its labels at run time through decryptString. decryptString resolves helper methods by
 * reflection, caches them in MethodCache.methods, and builds their names with decodeName from the
 * companion's stringBytes. The companion's init block runs initKeys when the companion is
 * initialized, before any of these methods can run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

// Seven optional flags, each defaulting to false.

class CheckFlags(private val valueA: Boolean? = false,
                                          private val valueB: Boolean? = false,
                                          private val valueC: Boolean? = false,
                                          private val valueD: Boolean? = false,
                                          private val valueE: Boolean? = false,
                                          private val valueF: Boolean? = false,
                                          private val valueG: Boolean? = false) {

    val flagA: Boolean?
        get() {

            return valueA
        }

    val flagB: Boolean?
        get() {

            return valueB
        }

    val flagC: Boolean?
        get() {

            return valueC
        }

    val flagD: Boolean?
        get() {

            return valueD
        }

    val flagE: Boolean?
        get() {

            return valueE
        }

    /**
     * Returns valueF by wrapping this in a one-element array for readFlagSix. That method ignores
     * its three Int arguments, so the constants and identity hash passed here have no effect on
     * the result.
     */
    fun selfCheck(): Boolean? {
        return readFlagSix(arrayOf<Any?>(this), -2055595138, 2055595138, System.identityHashCode(this)) as Boolean?
    }

    val flagG: Boolean?
        get() {

            return valueG
        }

    /**
     * Compares all seven values in declaration order and stops at the first mismatch. Because the
     * values are nullable Booleans, two nulls count as equal, but null never equals false, even
     * though false is the default.
     */
    override fun equals(other: Any?): Boolean {

        if (this === other)
            return true
        if (other !is CheckFlags)
            return false

        if (valueA != other.valueA)
            return false
        if (valueB != other.valueB)
            return false
        if (valueC != other.valueC)
            return false
        if (valueD != other.valueD)
            return false
        if (valueE != other.valueE)
            return false
        if (valueF != other.valueF)
            return false
        return if (valueG != other.valueG) false else true

    }

    /**
     * Folds the seven values with the usual multiply-by-31 scheme, with null contributing 0, so
     * objects that are equal under equals hash alike. A false value contributes Boolean's hash of
     * 1237 and a true value 1231, so the all-false default differs from an all-null instance.
     */
    override fun hashCode(): Int {

        var result = valueA?.hashCode() ?: 0
        result = 31 * result + (valueB?.hashCode() ?: 0)
        result = 31 * result + (valueC?.hashCode() ?: 0)
        result = 31 * result + (valueD?.hashCode() ?: 0)
        result = 31 * result + (valueE?.hashCode() ?: 0)
        result = 31 * result + (valueF?.hashCode() ?: 0)
        result = 31 * result + (valueG?.hashCode() ?: 0)
        return result

    }

    /**
     * Produces label, value, label, value and so on for A through G in order. Each label comes
     * from one decryptString call whose offset depends on the result of a platform query. Any
     * exception from decryptString propagates out of toString.
     */
    override fun toString(): String {
        val offset1 = 126 - ExpandableListView.getPackedPositionChild(0L)
        val out1 = arrayOfNulls<Any>(1)
        decryptString(null, offset1, null,
                "",
                out1)
        // decryptString writes result[0] on every path that returns normally, so this cast only
        // sees its output. The string is interned so that repeated calls share one instance.
        val label1 = (out1[0] as String).intern()
        val maxVolume = AudioTrack.getMaxVolume()
        // Maps the sign of the maximum volume to 1, 0 or -1 and subtracts it from 128. A positive
        // volume, for example, gives an offset of 127.
        val offset2 = 128 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        val out2 = arrayOfNulls<Any>(1)
        decryptString(null, offset2, null, "", out2)
        val label2 = (out2[0] as String).intern()
        val offset3 = 127 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        val out3 = arrayOfNulls<Any>(1)
        decryptString(null, offset3, null, "", out3)
        val label3 = (out3[0] as String).intern()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // Uses the same three-way sign mapping as for the volume, this time on the fraction
        // returned by complexToFraction.
        val offset4 = 127 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val out4 = arrayOfNulls<Any>(1)
        decryptString(null, offset4, null, "", out4)
        val label4 = (out4[0] as String).intern()
        val offset5 = 175 - AndroidCharacter.getMirror('0').code
        val out5 = arrayOfNulls<Any>(1)
        decryptString(null, offset5, null, "", out5)
        val label5 = (out5[0] as String).intern()
        val offset6 = 127 - Gravity.getAbsoluteGravity(0, 0)
        val out6 = arrayOfNulls<Any>(1)
        decryptString(null, offset6, null,
                "",
                out6)
        val label6 = (out6[0] as String).intern()
        val offset7 = 127 - TextUtils.getCapsMode("", 0, 0)
        val out7 = arrayOfNulls<Any>(1)
        decryptString(null, offset7, null, "",
                out7)
        val label7 = (out7[0] as String).intern()
        return label1 +
                valueA +
                label2 +
                valueB +
                label3 +
                valueC +
                label4 +
                valueD +
                label5 +
                valueE +
                label6 +
                valueF +
                label7 +
                valueG +
                ""
    }

    companion object {
        /**
         * Filled by initKeys in the init block below. decryptString and decodeName both read it
         * with !!, so it must be set before either one runs.
         */
        private var stringBytes: ByteArray? = null

        init {
            initKeys()
        }

        /**
         * forwardOrder and rawMode together choose which of decryptString's three decode loops
         * runs. alphabet is the lookup table that loop reads from, and seedZ is the input used to
         * compute the character shift.
         */
        private var forwardOrder = true
        private var rawMode = true
        private var alphabet: CharArray? = charArrayOf()
        private var seedZ = 224900988 - 1

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun readFlagSix(os: Array<Any?>, seedA: Int, seedB: Int, seedC: Int): Any? {
            // Throws ClassCastException if the first element is not a CheckFlags, and an index
            // error if the array is empty.
            val o = os[0] as CheckFlags

            return o.valueF
        }

        // Rebuilds a string by walking the source backwards and looking each entry up in the
        // (reflectively transformed) alphabet; failures surface the reflective call's cause.
        private fun decryptString(indices: IntArray?, offset: Int, text: String?, key: String?, result: Array<Any?>) {
            // Each decode path reads only one input: key bytes in raw mode, text characters on the
            // forward path, and indices on the other path. The chosen input is dereferenced with
            // !!, so passing null for it throws.
            val bs = key?.toByteArray(charset(""))
            val cs = text?.toCharArray()
            val mode = DecodeState()
            // The table is copied rather than changed in place. Each alphabet character is passed
            // through a reflectively resolved static Int-to-Char method, and the mapped copy
            // replaces table for this call only, leaving alphabet itself untouched.
            var table = alphabet
            if (table != null) {
                val source = table
                val mapped = CharArray(source.size)
                for (i in source.indices) {
                    val c = source[i]
                    mapped[i] = try {
                        // Reflective lookups are cached under a fixed key, so the class load and
                        // name decoding happen only once per key for the life of
                        // MethodCache.methods.
                        var method = MethodCache.methods[1989253885]
                        if (method == null) {
                            val owner = MethodCache.loadClass((ViewConfiguration.getKeyRepeatDelay() shr 16) + 27,
                                    2440 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()) as Class<*>
                            val seed = stringBytes!![1]
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed, seed, (seed + 2).toByte(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            MethodCache.methods[1989253885] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps errors thrown by the target method. Rethrowing the
                        // cause passes on the callee's own exception, or the reflection error
                        // itself if there is no cause.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }

            // The shift is computed once per call from seedZ and is then subtracted from every
            // character code the loop produces.
            val shift = try {
                var method = MethodCache.methods[2121126195]
                if (method == null) {
                    val owner = MethodCache.loadClass(MotionEvent.axisFromString("") + 60,
                            1722 - KeyEvent.keyCodeFromString(""),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()) as Class<*>
                    val seed = stringBytes!![1]
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed, seed, (seed + 1).toByte(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    MethodCache.methods[2121126195] = method
                }
                (method as Method).invoke(null, seedZ) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (!rawMode) {
                if (forwardOrder) {
                    mode.count = cs!!.size
                    val chars = CharArray(mode.count)
                    mode.index = 0
                    while (mode.index < mode.count) {
                        // Reads the source from its end, so the output comes out reversed. With
                        // three characters, for example, output position 0 takes source element 2.
                        // Subtracting the offset turns the character code into an index into the
                        // table.
                        val target = cs[mode.count - 1 - mode.index].code - offset
                        chars[mode.index] = (table!![target].code - shift).toChar()
                        // The reflective step advances mode.index
                        try {
                            // The method cached under this key takes mode twice, and it is what
                            // moves the loop forward. Without that call the while loop would not
                            // advance.
                            var method = MethodCache.methods[-511316555]
                            if (method == null) {
                                val owner = MethodCache.loadClass((ViewConfiguration.getDoubleTapTimeout() shr 16) + 34,
                                        2818 - (ViewConfiguration.getTapTimeout() shr 16), Color.green(0).toChar()) as Class<*>
                                val seed = stringBytes!![1]
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed, seed, seed, name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                MethodCache.methods[-511316555] = method
                            }
                            (method as Method).invoke(null, mode, mode)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    result[0] = String(chars)
                    return
                }
                // This path takes indices as ready-made integers instead of characters and
                // advances mode.index itself, with no reflective step.
                mode.count = indices!!.size
                val chars = CharArray(mode.count)
                mode.index = 0
                while (mode.index < mode.count) {
                    val t = indices[mode.count - 1 - mode.index] - offset
                    chars[mode.index] = (table!![t].code - shift).toChar()
                    mode.index++
                }
                result[0] = String(chars)
                return
            }

            mode.count = bs!!.size
            val chars = CharArray(mode.count)
            mode.index = 0
            while (mode.index < mode.count) {
                // Unlike the other two paths, this one adds the offset instead of subtracting it.
                // Bytes are signed, so a byte at or above 0x80 lowers the table index.
                val idx = bs[mode.count - 1 - mode.index] + offset
                chars[mode.index] = (table!![idx].code - shift).toChar()
                // The reflective step advances mode.index
                try {
                    var method = MethodCache.methods[-511316555]
                    if (method == null) {
                        val owner = MethodCache.loadClass(34 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                2818 - TextUtils.indexOf("", ""), TextUtils.indexOf("", "", 0, 0).toChar()) as Class<*>
                        val seed = stringBytes!![1]
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed, seed, seed, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        MethodCache.methods[-511316555] = method
                    }
                    (method as Method).invoke(null, mode, mode)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result[0] = String(chars)
        }

        private fun initKeys() {
            // Runs from the companion's init block, so stringBytes is no longer null once the
            // companion has been initialized.
            stringBytes = byteArrayOf()
        }

        // Builds a method name from running sums over stringBytes.
        private fun decodeName(b: Byte, b1: Byte, b2: Byte, os: Array<Any?>) {
            // Writes b*3+1 bytes and decodes them as ISO-8859-1, in which each byte is one
            // character. The first byte is 111 minus b2, and each later byte adds the next
            // stringBytes entry to the running value. The read index starts one past 3 minus 4*b1.
            // With b and b1 equal to 1, for example, four bytes are produced, reading entries 0, 1
            // and 2. Values wider than eight bits are truncated by toByte.
            val data = stringBytes
            var value = 111 - b2
            val last = b * 3
            var pr = 3 - b1 * 4
            val name = ByteArray(last + 1)
            var i = 0
            if (data == null) {
                value = pr + value
            }
            while (true) {
                pr++
                name[i] = value.toByte()
                // The check sits before the increment, so a b of 0 yields a single byte and reads
                // nothing from data.
                if (i == last) {
                    os[0] = String(name, Charsets.ISO_8859_1)
                    return
                }
                i++
                value += data!![pr]
            }
        }
    }
}
