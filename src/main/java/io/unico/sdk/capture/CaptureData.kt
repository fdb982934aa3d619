/*
 * Holds the five values of one capture (four strings and a CaptureDetails) and compares them by
 * value through equals and hashCode over all five. The private secondary value is reached through
 * getSecondary, which passes the instance to the companion's static dispatch and gets the field
 * back. toString joins the field values with label pieces made by decryptChunk, which runs a
 * 16-round transform on two-int blocks using round keys derived from keyTable. The helper methods
 * it calls are looked up by reflection, named by unscramble, and cached in
 * ReflectionCache.methodCache so each lookup runs once.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class CaptureData(
    val primary: String,
    private val secondary: String,
    val tertiary: String,
    val details: CaptureDetails,
    val extra: String
) {
    // Read through the static dispatcher instead of the field.
    fun getSecondary(): String {
        // The three int arguments are ignored by dispatch, so the result is always this instance's
        // secondary field; the array's first slot must hold a CaptureData or the cast fails.
        return dispatch(arrayOf<Any?>(this), 1823812498, -1823812498, System.identityHashCode(this)) as String
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureData) return false
        if (primary != other.primary) return false
        // Reads the private field directly, so equality does not depend on the dispatch path that
        // getSecondary uses.
        if (secondary != other.secondary) return false
        if (tertiary != other.tertiary) return false
        if (details != other.details) return false
        return extra == other.extra
    }

    override fun hashCode(): Int {
        // Uses the usual 31-multiplier fold over the same five values that equals compares, so
        // equal objects hash alike. Int overflow wraps silently, which is harmless for a hash.
        return (((primary.hashCode() * 31 + secondary.hashCode()) * 31 + tertiary.hashCode()) * 31
                + details.hashCode()) * 31 + extra.hashCode()
    }

    override fun toString(): String {
        val is0 = intArrayOf()
        val maxVolume = AudioTrack.getMaxVolume()
        // Turns the sign of the platform value into -1, 0 or 1 and subtracts it from 27. For a
        // positive max volume this gives 26, which decryptChunk uses as the length of the returned
        // string.
        val i1 = 27 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        val os = arrayOfNulls<Any>(1)
        decryptChunk(is0, i1, os)
        // Each label piece is interned, so repeated toString calls reuse one String instance per
        // label.
        val s = (os[0] as String).intern()
        val primary = this.primary
        val is1 = intArrayOf()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val i2 = (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 15
        val os1 = arrayOfNulls<Any>(1)
        decryptChunk(is1, i2, os1)
        val s1 = (os1[0] as String).intern()
        val secondary = this.secondary
        val is2 = intArrayOf()
        val i3 = 14 - TextUtils.getOffsetAfter("", 0)
        val os2 = arrayOfNulls<Any>(1)
        decryptChunk(is2, i3, os2)
        val s2 = (os2[0] as String).intern()
        val tertiary = this.tertiary
        val is3 = intArrayOf()
        val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val i4 = 14 - (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1)
        val os3 = arrayOfNulls<Any>(1)
        decryptChunk(is3, i4, os3)
        val s3 = (os3[0] as String).intern()
        val s4 = details.toString()
        val is4 = intArrayOf()
        val i5 = (ViewConfiguration.getTouchSlop() shr 8) + 5
        val os4 = arrayOfNulls<Any>(1)
        decryptChunk(is4, i5, os4)
        // Order is label, primary, label, secondary, label, tertiary, label, details, label,
        // extra, then a closing parenthesis.
        return s + primary + s1 + secondary + s2 + tertiary + s3 + s4 + (os4[0] as String).intern() +
                extra + ")"
    }

    companion object {
        /**
         * Bytes read by unscramble when it builds names longer than one character.
         */
        private var decoderTable: ByteArray = ByteArray(0)
        private var seed: Int = 0
        init {
            decoderTable = ByteArray(0)
            seed = 182
        }
        /**
         * Input to the key schedule in decryptChunk; its size sets how many round keys are copied
         * into is2.
         */
        private var keyTable: IntArray = intArrayOf()

        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any {
            // Routes every call to readSecondary whatever the selector values are.
            return readSecondary(os)
        }

        private fun readSecondary(os: Array<Any?>): Any {
            val data: CaptureData = os[0] as CaptureData
            return data.secondary
        }

        // Block-cipher decoding of a packed string; the helper methods are loaded reflectively and cached.
        private fun decryptChunk(source: IntArray, i: Int, os: Array<Any?>) {
            val cs = CharArray(4)
            val cs1 = CharArray(source.size * 2)
            var keys: IntArray = this.keyTable
            val data = CipherState()
            val length = keys.size
            val is1 = IntArray(length)
            var i2 = 0
            while (i2 < length) {
                val i3 = keys[i2]
                val intValue = try {
                    val os1 = arrayOf<Any?>(i3)
                    var o: Any? = ReflectionCache.methodCache.get(317792223)
                    if (o == null) {
                        val i4: Int = 52 - (ViewConfiguration.getTouchSlop() shr 8)
                        val i5 = 2123 + (ViewConfiguration.getWindowTouchSlop() shr 8)
                        val c2 = (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                        o = ReflectionCache.loadClass(i4, i5, c2) as Class<*>
                        val b: Byte = -1
                        val b2 = (b + 1).toByte()
                        val s: Short = (b2 + 1).toShort()
                        val os2 = arrayOfNulls<Any>(1)
                        unscramble(b, b2, s, os2)
                        val str2 = os2[0] as String
                        o = o.getMethod(str2, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(317792223, o)
                    }
                    val method = o as Method
                    val obj2 = method.invoke(null, *os1)
                    obj2 as Int
                } catch (thrown: Throwable) {
                    // Reflection wraps a failure from the invoked method; rethrowing the cause
                    // lets the caller see the original exception.
                    throw thrown.cause ?: thrown
                }
                is1[i2] = intValue
                i2++
            }
            keys = is1
            val is2 = IntArray(length)
            var freshKeys: IntArray = this.keyTable
            val transformed = IntArray(freshKeys.size)
            var i6 = 0
            // Each keyTable entry is passed through the cached reflective int-to-int method, and
            // the results become the round keys.
            while (i6 < freshKeys.size) {
                val i3 = freshKeys[i6]
                val intValue = try {
                    val os1 = arrayOf<Any?>(i3)
                    var o: Any? = ReflectionCache.methodCache.get(317792223)
                    if (o == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val i4 = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 51
                        val i5 = 2124 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                        val c2 = (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1).toChar()
                        o = ReflectionCache.loadClass(i4, i5, c2) as Class<*>
                        val b: Byte = -1
                        val b2 = (b + 1).toByte()
                        val s: Short = (b2 + 1).toShort()
                        val os2 = arrayOfNulls<Any>(1)
                        unscramble(b, b2, s, os2)
                        val str2 = os2[0] as String
                        o = o.getMethod(str2, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(317792223, o)
                    }
                    val method = o as Method
                    val obj2 = method.invoke(null, *os1)
                    obj2 as Int
                } catch (thrown: Throwable) {
                    throw thrown.cause ?: thrown
                }
                transformed[i6] = intValue
                i6++
            }
            freshKeys = transformed
            // Copies the derived keys into is2, the array the block loop uses. The rounds read
            // indexes 0 to 17, so keyTable needs at least 18 entries.
            System.arraycopy(freshKeys, 0, is2, 0, length)
            data.index = 0
            // Each block reads source[index] and source[index + 1], so source must have an even
            // length to avoid reading past its end.
            while (data.index < source.size) {
                // Splits the two ints into four 16-bit halves and rebuilds left and right from
                // them, high half first.
                cs[0] = (source[data.index] shr 16).toChar()
                cs[1] = source[data.index].toChar()
                cs[2] = (source[data.index + 1] shr 16).toChar()
                cs[3] = source[data.index + 1].toChar()
                data.left = (cs[0].code shl 16) + cs[1].code
                data.right = (cs[2].code shl 16) + cs[3].code
                // The key array is updated before and after each block, so the keys used for a
                // block depend on how many blocks came before it.
                CipherState.updateKeys(is2)
                var i4 = 0
                // Sixteen rounds: left is mixed with one round key, run through roundFunction, and
                // combined by the reflective helper. The halves then swap, with the helper's
                // result becoming the new right.
                while (i4 < 16) {
                    data.left = data.left xor is2[i4]
                    val drawableState = CipherState.roundFunction(data.left)
                    val i8 = try {
                        val os1 = arrayOf<Any?>(data, drawableState, data, data)
                        var o: Any? = ReflectionCache.methodCache.get(2090314269)
                        if (o == null) {
                            val i5 = 46 + View.MeasureSpec.getMode(0)
                            val i6 = 1939 + TextUtils.indexOf("", "")
                            val c2 = (61820 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
                            o = ReflectionCache.loadClass(i5, i6, c2) as Class<*>
                            val b: Byte = -1
                            val b2 = (b + 1).toByte()
                            val s: Short = b2.toShort()
                            val os2 = arrayOfNulls<Any>(1)
                            unscramble(b, b2, s, os2)
                            val str2 = os2[0] as String
                            o = o.getMethod(str2, Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(2090314269, o)
                        }
                        val method = o as Method
                        val obj2 = method.invoke(null, *os1)
                        obj2 as Int
                    } catch (thrown: Throwable) {
                        throw thrown.cause ?: thrown
                    }
                    data.left = data.right
                    data.right = i8
                    i4++
                }
                // Undoes the last round's swap, then applies the two final keys, 16 to right and
                // 17 to left.
                val tmp = data.left
                data.left = data.right
                data.right = tmp
                data.right = data.right xor is2[16]
                data.left = data.left xor is2[17]
                cs[0] = (data.left ushr 16).toChar()
                cs[1] = data.left.toChar()
                cs[2] = (data.right ushr 16).toChar()
                cs[3] = data.right.toChar()
                CipherState.updateKeys(is2)
                // The four output chars go to positions index*2 through index*2+3 of the buffer,
                // which is twice as long as source.
                cs1[data.index * 2] = cs[0]
                cs1[data.index * 2 + 1] = cs[1]
                cs1[data.index * 2 + 2] = cs[2]
                cs1[data.index * 2 + 3] = cs[3]
                // The reflectively loaded helper advances data.index.
                try {
                    val os5 = arrayOf<Any?>(data, data)
                    var o: Any? = ReflectionCache.methodCache.get(-354853043)
                    if (o == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val i5 = 61 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                        val i4 = 3289 - (ViewConfiguration.getEdgeSlop() shr 16)
                        val c2 = (43518 - ImageFormat.getBitsPerPixel(0)).toChar()
                        o = ReflectionCache.loadClass(i5, i4, c2) as Class<*>
                        val method = o.getMethod("", Any::class.java, Any::class.java)
                        o = method
                        ReflectionCache.methodCache.put(-354853043, o)
                    }
                    val method = o as Method
                    method.invoke(null, *os5)
                } catch (thrown: Throwable) {
                    throw thrown.cause ?: thrown
                }
            }
            // Only the first i chars of the decoded buffer form the result; i must not be larger
            // than the buffer's length.
            os[0] = String(cs1, 0, i)
        }

        // Builds a short method name from the decoder table; each byte maps to one char.
        private fun unscramble(b: Byte, b1: Byte, s: Short, os: Array<Any?>) {
            // Builds a byte string of length b1*2+1 as a running difference: the first byte is 118
            // - 3*s, and each later byte subtracts the next table entry, starting at index b + 5.
            val bs = decoderTable
            var i = 118 - s * 3
            // The callers pass b1 = 0, so the loop writes one byte and stops before reading
            // decoderTable. With s = 1 that byte is 115, and with s = 0 it is 118.
            val i1 = b1.toInt() * 2
            var i2 = b + 4
            val bs1 = ByteArray(i1 + 1)
            var i3 = 0
            while (true) {
                bs1[i3] = i.toByte()
                if (i3 == i1) {
                    break
                }
                i2++
                i3++
                i = -bs[i2] + i
            }
            // ISO-8859-1 maps each byte to the char with the same value, so the name has one char
            // per byte.
            os[0] = String(bs1, Charsets.ISO_8859_1)
        }
    }
}
