/*
 * Holds six nullable strings describing a security check and exposes them through accessors, a
 * key-to-value map, field-wise equality, a hash and a text form. The map and text form build their
 * keys and labels at run time with two companion decoders, decodeString and decodeChunk, which
 * read masked static tables and decode again on every call rather than caching. Most members also
 * advance two shared companion counters, resultCounter and errorCounter, each kept in 0..127 by a
 * modulo 128 step. These counters live in the companion object and are not synchronized, so every
 * instance and every thread updates the same values.
 */
package io.unico.sdk.security

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

/**
 * The six constructor values are stored exactly as passed, may each be null, and are never
 * reassigned, so every accessor, the map, equals, hashCode and toString see the same data for the
 * lifetime of the instance.
 */
class SecurityResult(
    private val rawValues: String?,
    private val rawUnicoSecuritySDK: String?,
    private val rawSecurityResult: String?,
    private val rawDeviceId: String?,
    private val rawViewModel: String?,
    private val rawDeviceInfo: String?
) {

    fun valueOf(): String? {
        // Reads resultCounter but writes errorCounter; the two counters feed each other across
        // members, so the order in which accessors are called changes later counter values.
        val i = resultCounter
        val i1 = i + 63
        // Every counter update takes a non-negative sum modulo 128, and both counters start at 0
        // or 1, so they always stay in 0..127; for example resultCounter 1 plus 63 gives
        // errorCounter 64.
        errorCounter = i1 % 128
        val i2 = i1 % 2
        val values = rawValues
        val i3 = i + 29
        errorCounter = i3 % 128
        if (i3 % 2 != 0) {
            try {
                val i4 = 43 / 0
                return values
            } catch (e: Throwable) {
                throw e
            }
        }
        // The returned value is the stored rawValues reference, unchanged by the counter
        // arithmetic above.
        return values
    }

    fun UnicoSecuritySDK(): String? {
        // Here the step is taken on resultCounter and stored in errorCounter; both branches below
        // assign the same field, so the parity only decides whether the extra block runs.
        val i = resultCounter + 99
        errorCounter = i % 128
        val s: String?
        if (i % 2 == 0) {
            s = rawUnicoSecuritySDK
        } else {
            s = rawUnicoSecuritySDK
            try {
                val length = (null as Array<Any>?)!!.size
            } catch (e: Throwable) {
                throw e
            }
        }
        // Returns the stored rawUnicoSecuritySDK value, null included.
        return s
    }

    fun values(): String? {
        // Unlike valueOf, this accessor reads errorCounter and writes resultCounter.
        val i = errorCounter + 39
        resultCounter = i % 128
        val securityResult: String?
        if (i % 2 != 0) {
            securityResult = rawSecurityResult
        } else {
            securityResult = rawSecurityResult
            try {
                val length = (null as Array<Any>?)!!.size
            } catch (e: Throwable) {
                throw e
            }
        }
        // Returns rawSecurityResult as stored.
        return securityResult
    }

    /**
     * Despite its name, this accessor returns the rawDeviceId field, not rawSecurityResult; the
     * values() accessor is the one that returns rawSecurityResult.
     */
    fun getSecurityResult(): String? {
        val i = errorCounter + 55
        resultCounter = i % 128
        val deviceId: String?
        if (i % 2 != 0) {
            deviceId = rawDeviceId
        } else {
            deviceId = rawDeviceId
            try {
                val length = (null as Array<Any>?)!!.size
            } catch (e: Throwable) {
                throw e
            }
        }
        // Returns rawDeviceId, possibly null.
        return deviceId
    }

    /**
     * Returns rawViewModel and is the only accessor that updates both counters, first
     * resultCounter from errorCounter and then errorCounter from the new resultCounter.
     */
    fun getViewModel(): String? {
        val i = errorCounter + 125
        resultCounter = i % 128
        val viewModel: String?
        if (i % 2 != 0) {
            viewModel = rawViewModel
        } else {
            viewModel = rawViewModel
            try {
                (null as Any?)!!.hashCode()
            } catch (e: Throwable) {
                throw e
            }
        }
        val i1 = resultCounter + 97
        errorCounter = i1 % 128
        val i2 = i1 % 2
        return viewModel
    }

    /**
     * Despite its name, this accessor returns rawDeviceInfo, the sixth constructor value.
     */
    fun `_access$getViewModel`(): String? {
        val i = errorCounter + 71
        resultCounter = i % 128
        val deviceInfo: String?
        if (i % 2 != 0) {
            deviceInfo = rawDeviceInfo
        } else {
            deviceInfo = rawDeviceInfo
            try {
                (null as Any?)!!.hashCode()
            } catch (e: Throwable) {
                throw e
            }
        }
        return deviceInfo
    }

    /**
     * Builds a six-entry map pairing a decoded key with each field, in constructor order; keys at
     * slots 0, 1 and 3 come from decodeString, the others from decodeChunk.
     */
    fun `AppSecResultException$AuthenticationFailed`(): Map<String, Any?> {
        val i = errorCounter + 11
        resultCounter = i % 128
        val i1 = i % 2
        val pairs = arrayOfNulls<Pair<String, String?>>(6)
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216, so the index offset passed
        // to decodeString is -16777216 + 16777343 = 127.
        val i2 = Color.rgb(0, 0, 0) + 16777343
        val os = arrayOfNulls<Any>(1)
        decodeString(null, i2, null, "", os)
        // Each decoder writes its result into element 0 of the one-slot array it is given; intern
        // returns the pooled instance of the same text.
        pairs[0] = (os[0] as String).intern() to rawValues
        val i3 = TextUtils.indexOf("", "", 0) + 127
        val os1 = arrayOfNulls<Any>(1)
        decodeString(null, i3, null, "", os1)
        pairs[1] = (os1[0] as String).intern() to rawUnicoSecuritySDK
        // For a String, TextUtils.indexOf searching for '0' in "" returns -1, so i4 is -986573035
        // + 1 = -986573034.
        val i4 = -986573035 - TextUtils.indexOf("", '0', 0, 0)
        val s = (Color.alpha(0) + 83).toShort()
        val maxVolume = AudioTrack.getMaxVolume()
        // AudioTrack.getMaxVolume returns 1.0f, so the sign expression yields 1 and b becomes -82
        // - 1 = -83.
        val b = (-82 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toByte()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        // The thread clock is never below -1, so this sign is 1 and i5 is 1 - 7 = -6, the count
        // argument for decodeChunk.
        val i5 = (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) - 7
        val i6 = TextUtils.indexOf("", "", 0, 0) - 1526978244
        val os2 = arrayOfNulls<Any>(1)
        decodeChunk(i4, s, b, i5, i6, os2)
        pairs[2] = (os2[0] as String).intern() to rawSecurityResult
        // A packed position for group 0 is 0L, so the sign term is 0 and the decodeString offset
        // is again 127.
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val i7 = (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 127
        val os4 = arrayOfNulls<Any>(1)
        decodeString(null, i7, null, "", os4)
        pairs[3] = (os4[0] as String).intern() to rawDeviceId
        // Each decodeChunk argument set is built the same way: a platform value that is constant
        // in practice is folded into a fixed constant to give base, mask, key, count and start.
        val i8 = (ViewConfiguration.getEdgeSlop() shr 16) - 986573030
        val s1 = (ExpandableListView.getPackedPositionGroup(0L) - 31).toShort()
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val b1 = ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 19).toByte()
        val currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis()
        val i9 = -5 - (if (currentThreadTimeMillis1 < -1L) -1 else if (currentThreadTimeMillis1 == -1L) 0 else 1)
        val i10 = KeyEvent.normalizeMetaState(0) - 1526978231
        val os5 = arrayOfNulls<Any>(1)
        decodeChunk(i8, s1, b1, i9, i10, os5)
        pairs[4] = (os5[0] as String).intern() to rawViewModel
        val i11 = (KeyEvent.getMaxKeyCode() shr 16) - 986573030
        val maxVolume1 = AudioTrack.getMaxVolume()
        val s2 = (57 - (if (maxVolume1 > 0.0f) 1 else if (maxVolume1 == 0.0f) 0 else -1)).toShort()
        val b2 = (Color.argb(0, 0, 0, 0) + 123).toByte()
        val i12 = -6 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val i13 = -1526978223 - ExpandableListView.getPackedPositionChild(0L)
        val os7 = arrayOfNulls<Any>(1)
        decodeChunk(i11, s2, b2, i12, i13, os7)
        pairs[5] = (os7[0] as String).intern() to rawDeviceInfo
        // mapOf keeps the last value for a repeated key, so if two decoded keys were equal, the
        // later field would replace the earlier one.
        @Suppress("UNCHECKED_CAST")
        val map = mapOf(*(pairs as Array<Pair<String, String?>>))
        // This counter step happens after the map is built and does not affect the returned map.
        val i14 = resultCounter + 27
        errorCounter = i14 % 128
        val i15 = i14 % 2
        return map
    }

    /**
     * Compares the six fields in constructor order with Kotlin's null-safe ==, returning at the
     * first difference.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is SecurityResult) {
                if (rawValues != other.rawValues) {
                    return false
                }
                if (rawUnicoSecuritySDK != other.rawUnicoSecuritySDK) {
                    val i = resultCounter + 43
                    errorCounter = i % 128
                    val i1 = i % 2
                    return false
                }
                if (rawSecurityResult != other.rawSecurityResult) {
                    val i = resultCounter + 55
                    errorCounter = i % 128
                    val i1 = i % 2
                    return false
                }
                if (rawDeviceId != other.rawDeviceId) {
                    val i = resultCounter + 21
                    errorCounter = i % 128
                    return i % 2 != 0
                }
                if (rawViewModel != other.rawViewModel) {
                    return false
                }
                // Reaching here means the first five fields all matched, so the result depends
                // only on rawDeviceInfo.
                if (rawDeviceInfo == other.rawDeviceInfo) {
                    return true
                }
            }
            return false
        }
        // This counter update has no effect on the returned value, which is always true on this
        // path.
        val i = resultCounter + 35
        errorCounter = i % 128
        val i1 = i % 2
        return true
    }

    /**
     * Combines the six field hashes in constructor order using the usual multiply-by-31 scheme,
     * with a null field counting as 0.
     */
    override fun hashCode(): Int {
        val values = rawValues
        var i = 0
        val i1: Int
        if (values == null) {
            val j = errorCounter + 77
            resultCounter = j % 128
            val k = j % 2
            i1 = 0
        } else {
            i1 = values.hashCode()
        }
        // Each running total is multiplied by 31 before the next field is added; with every field
        // null except rawDeviceInfo = "a" (hash 97), the totals stay 0 and the result is 0 + 97 =
        // 97.
        val i2 = i1 * 31
        val s = rawUnicoSecuritySDK
        val i3 = (i2 + (if (s == null) 0 else s.hashCode())) * 31
        val securityResult = rawSecurityResult
        val i4 = (i3 + (securityResult?.hashCode() ?: 0)) * 31
        val deviceId = rawDeviceId
        val i5: Int
        if (deviceId == null) {
            val j = errorCounter + 13
            resultCounter = j % 128
            val k = j % 2
            i5 = 0
        } else {
            i5 = deviceId.hashCode()
        }
        // Int arithmetic wraps silently on overflow, which is expected for a hash.
        val i6 = (i4 + i5) * 31
        val viewModel = rawViewModel
        val i7 = (i6 + (viewModel?.hashCode() ?: 0)) * 31
        val deviceInfo = rawDeviceInfo
        // rawDeviceInfo is added last without a further multiply, so it contributes its plain
        // hash.
        if (deviceInfo != null) {
            i = deviceInfo.hashCode()
        } else {
            val i8 = resultCounter + 101
            errorCounter = i8 % 128
            if (i8 % 2 != 0) {
                i = 1
            }
        }
        return i7 + i
    }

    /**
     * Produces six decoded labels, each followed by its field value in constructor order; the
     * label text comes entirely from decodeChunk and decodeString.
     */
    override fun toString(): String {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val s = (TextUtils.indexOf("", "", 0) - 95).toShort()
        val b = (TextUtils.getCapsMode("", 0, 0) - 48).toByte()
        val i1 = -6 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val i2 = (ViewConfiguration.getDoubleTapTimeout() shr 16) - 1526978216
        val os = arrayOfNulls<Any>(1)
        decodeChunk((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 986573069, s, b, i1, i2, os)
        val s1 = (os[0] as String).intern()
        val values = rawValues
        // The thread clock is at least 0, so the sign is 1 and the decodeString offset is 127.
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val i3 = (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 126
        val os1 = arrayOfNulls<Any>(1)
        decodeString(null, i3, null, "", os1)
        val s2 = (os1[0] as String).intern()
        val s3 = rawUnicoSecuritySDK
        val currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis()
        val i4 = -986573090 - (if (currentThreadTimeMillis1 < -1L) -1 else if (currentThreadTimeMillis1 == -1L) 0 else 1)
        val s4 = (Color.green(0) + 33).toShort()
        val minVolume = AudioTrack.getMinVolume()
        val b1 = (33 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toByte()
        val i5 = (Process.myTid() shr 22) - 6
        val i6 = -1526978200 - TextUtils.indexOf("", '0', 0)
        val os2 = arrayOfNulls<Any>(1)
        decodeChunk(i4, s4, b1, i5, i6, os2)
        val s5 = (os2[0] as String).intern()
        val securityResult = rawSecurityResult
        val i7 = -986573091 - View.MeasureSpec.getMode(0)
        val s6 = (-31 - (ViewConfiguration.getEdgeSlop() shr 16)).toShort()
        val b2 = (71 - KeyEvent.keyCodeFromString("")).toByte()
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val i8 = -6 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
        val i9 = (ViewConfiguration.getKeyRepeatTimeout() shr 16) - 1526978183
        val os3 = arrayOfNulls<Any>(1)
        decodeChunk(i7, s6, b2, i8, i9, os3)
        val s7 = (os3[0] as String).intern()
        val deviceId = rawDeviceId
        val i10 = KeyEvent.keyCodeFromString("") - 986573091
        val s8 = (58 - View.getDefaultSize(0, 0)).toShort()
        val b3 = ((ViewConfiguration.getJumpTapTimeout() shr 16) - 93).toByte()
        val i11 = TextUtils.indexOf("", '0') - 5
        val i12 = -1526978172 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        val os4 = arrayOfNulls<Any>(1)
        decodeChunk(i10, s8, b3, i11, i12, os4)
        val s9 = (os4[0] as String).intern()
        val viewModel = rawViewModel
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val i13 = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 986573092
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val s10 = (99 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)).toShort()
        val b4 = ((ViewConfiguration.getKeyRepeatDelay() shr 16) - 31).toByte()
        val i14 = -6 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val i15 = -1526978159 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
        val os5 = arrayOfNulls<Any>(1)
        decodeChunk(i13, s10, b4, i14, i15, os5)
        // String concatenation renders a null field as the text "null", so null values stay
        // visible in the output instead of being dropped.
        val s11 = s1 + values + s2 + s3 + s5 + securityResult + s7 + deviceId + s9 + viewModel +
            (os5[0] as String).intern() + rawDeviceInfo + ""
        // The counter step comes after the text is complete, so it cannot change the string that
        // is returned.
        val i16 = errorCounter + 81
        resultCounter = i16 % 128
        if (i16 % 2 != 0) {
            return s11
        }
        try {
            val length = (null as Array<Any>?)!!.size
            return s11
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Shared, mutable decoder state; all instances and threads read the same tables, keys and
     * counters.
     */
    companion object {
        /**
         * Both masks are XORed with table entries and key ints, and only the low bits survive the
         * later toInt, toChar, toByte or toShort narrowing.
         */
        private const val STRING_KEY_MASK = -0x2B7AED6E817577F9L
        private const val CHUNK_KEY_MASK = -0x6B854601B15FE604L
        /**
         * counterA and counterB are stepped only inside the two decoders and, like the other
         * counters, stay in 0..127.
         */
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var resultCounter: Int = 1
        private var errorCounter: Int = 0
        /**
         * Tables are stored masked and are unmasked into a fresh copy on each decode, so the
         * stored arrays are never changed.
         */
        private var charKeys: CharArray? = charArrayOf()
        private var byteKeys: ByteArray? = byteArrayOf()
        private var shortKeys: ShortArray? = null
        /**
         * useBytes is checked before useChars, and the keys array is read only when both flags are
         * false.
         */
        private var useBytes: Boolean = true
        private var useChars: Boolean = true
        /**
         * These four ints become working values only after XOR with a mask and narrowing to Int,
         * for example deviceIdKey yielding the character shift in decodeString.
         */
        private var deviceIdKey: Int = 2123008137
        private var callbackKey: Int = 1319115257
        private var responseKey: Int = 363056952
        private var networkKey: Int = 1953362099

        // Decodes a string by looking up its characters, in reverse order, in the masked char table.
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeString(
            keys: IntArray?, i: Int, s: String?, s1: String?, out: Array<Any?>
        ) {
            var o: Any? = s1
            val o1: Any? = s
            if (s1 != null) {
                o = (s1 as java.lang.String).getBytes("")
                val j = counterB + 119
                counterA = j % 128
                val k = j % 2
            }
            // cs is null when s is null, since o1 is then null too; the char path dereferences it
            // with !!.
            val bs = o as ByteArray?
            val cs = (if (s != null) s.toCharArray() else o1) as CharArray?
            val response = `AppSecResultException$UnknownResponse`()
            // Unmasking builds a new array, so concurrent decodes never see a half-unmasked
            // charKeys.
            var cs1 = charKeys
            if (cs1 != null) {
                val j = counterB + 69
                counterA = j % 128
                val k = j % 2
                val length = cs1.size
                val cs2 = CharArray(length)
                for (i3 in 0 until length) {
                    val i4 = counterA + 29
                    counterB = i4 % 128
                    val i5 = i4 % 2
                    cs2[i3] = (cs1[i3].code.toLong() xor STRING_KEY_MASK).toInt().toChar()
                }
                cs1 = cs2
            }
            // charShift is subtracted from every looked-up table character, undoing the shift
            // stored in the table.
            val charShift = (deviceIdKey.toLong() xor STRING_KEY_MASK).toInt()
            // The byte path adds the offset i to each input byte to get the table index; the other
            // two paths subtract i instead.
            if (useBytes) {
                val i2 = counterA + 27
                counterB = i2 % 128
                val i3 = i2 % 2
                // response.values holds the length and response.getSecurityResult the loop index;
                // output position j reads input element length - 1 - j, so for length 3, output 0
                // uses element 2 and output 2 uses element 0.
                response.values = bs!!.size
                val cs2 = CharArray(response.values)
                response.getSecurityResult = 0
                while (response.getSecurityResult < response.values) {
                    cs2[response.getSecurityResult] =
                        (cs1!![bs[response.values - 1 - response.getSecurityResult] + i].code - charShift).toChar()
                    response.getSecurityResult++
                }
                // The decoded text is passed back through out[0] and the method returns at once,
                // so the later paths are skipped.
                out[0] = String(cs2)
                return
            }
            // The char path reads cs, the characters of s, reversed in the same way as the byte
            // path.
            if (useChars) {
                val i2 = counterB + 29
                counterA = i2 % 128
                val cs2: CharArray
                if (i2 % 2 != 0) {
                    response.values = cs!!.size
                    cs2 = CharArray(response.values)
                    response.getSecurityResult = 1
                } else {
                    response.values = cs!!.size
                    cs2 = CharArray(response.values)
                    response.getSecurityResult = 0
                }
                while (response.getSecurityResult < response.values) {
                    cs2[response.getSecurityResult] =
                        (cs1!![cs[response.values - 1 - response.getSecurityResult].code - i].code - charShift).toChar()
                    response.getSecurityResult++
                }
                out[0] = String(cs2)
                return
            }
            // Fallback path: the keys array supplies the table indices, reversed and reduced by i.
            response.values = keys!!.size
            val cs2 = CharArray(response.values)
            response.getSecurityResult = 0
            while (response.getSecurityResult < response.values) {
                cs2[response.getSecurityResult] =
                    (cs1!![keys[response.values - 1 - response.getSecurityResult] - i].code - charShift).toChar()
                response.getSecurityResult++
            }
            out[0] = String(cs2)
        }

        // Decodes a string as a running sum of masked table entries, starting from the base character.
        private fun decodeChunk(base: Int, mask: Short, key: Byte, count: Int, start: Int, out: Array<Any?>) {
            // DeviceIdCallback is used as mutable loop state: valueOf is the current table index,
            // getSecurityResult the new character, getViewModel the previous one, and
            // UnicoSecuritySDK the loop counter.
            val callback = DeviceIdCallback()
            val builder = StringBuilder()
            // The character count is count plus the unmasked callbackKey; a result of -1 means the
            // count is read from the table instead.
            var i3 = count + (callbackKey.toLong() xor CHUNK_KEY_MASK).toInt()
            val i4: Int = if (i3 == -1) 1 else 0
            if (i4 != 0) {
                val i5 = counterA + 67
                var i6 = i5 % 128
                counterB = i6
                val i7 = i5 % 2
                // The byte table is preferred whenever byteKeys is set; shortKeys is used only
                // when it is null.
                var bs = byteKeys
                if (bs != null) {
                    i6 += 53
                    counterA = i6 % 128
                    val length: Int
                    val bs1: ByteArray
                    var i8: Int
                    if (i6 % 2 != 0) {
                        length = bs.size
                        bs1 = ByteArray(length)
                        i8 = 1
                    } else {
                        length = bs.size
                        bs1 = ByteArray(length)
                        i8 = 0
                    }
                    while (i8 < length) {
                        bs1[i8] = (bs[i8].toLong() xor CHUNK_KEY_MASK).toInt().toByte()
                        i8++
                    }
                    bs = bs1
                }
                if (bs != null) {
                    val i8 = counterB + 41
                    counterA = i8 % 128
                    val i9 = i8 % 2
                    // The table entry at start plus the unmasked responseKey is unmasked, added to
                    // the unmasked callbackKey and narrowed to a byte, giving the character count.
                    i3 = ((byteKeys!![start + (responseKey.toLong() xor CHUNK_KEY_MASK).toInt()].toLong() xor CHUNK_KEY_MASK)
                        .toInt().toByte() + (callbackKey.toLong() xor CHUNK_KEY_MASK).toInt()).toByte().toInt()
                } else {
                    i3 = ((shortKeys!![start + (responseKey.toLong() xor CHUNK_KEY_MASK).toInt()].toLong() xor CHUNK_KEY_MASK)
                        .toInt().toShort() + (callbackKey.toLong() xor CHUNK_KEY_MASK).toInt()).toShort().toInt()
                }
            }
            // A count of zero or less skips decoding, so out[0] receives an empty string.
            if (i3 > 0) {
                val i5 = counterA + 119
                var i6 = i5 % 128
                counterB = i6
                val i7: Int
                val i8: Int
                if (i5 % 2 != 0) {
                    i7 = start + i3 - 2 + (responseKey.toLong() xor CHUNK_KEY_MASK).toInt()
                } else {
                    i7 = (start shr i3) % 4 + (responseKey.toLong() % -7747675707045570052L).toInt()
                }
                if (i4 == 0) {
                    i8 = 0
                } else {
                    i6 += 9
                    counterA = i6 % 128
                    i8 = if (i6 % 2 == 0) 1 else 0
                }
                // valueOf starts at the computed index and moves down by one entry per step, so
                // the table is read in descending order.
                callback.valueOf = i7 + i8
                // The first character is base plus the unmasked networkKey, narrowed to a char;
                // every later character is built relative to it.
                callback.getSecurityResult = ((networkKey.toLong() xor CHUNK_KEY_MASK).toInt() + base).toChar()
                builder.append(callback.getSecurityResult)
                callback.getViewModel = callback.getSecurityResult
                // This fresh unmasked copy is used only to choose between the byte and short
                // paths; the steps below read byteKeys and shortKeys directly and unmask each
                // entry themselves.
                var bs = byteKeys
                if (bs != null) {
                    val length = bs.size
                    val bs1 = ByteArray(length)
                    for (i9 in 0 until length) {
                        bs1[i9] = (bs[i9].toLong() xor CHUNK_KEY_MASK).toInt().toByte()
                    }
                    bs = bs1
                }
                val i9: Int
                // i9 = 1 selects the byte-table step below and i9 = 0 the short-table step.
                if (bs != null) {
                    val i10 = counterB + 77
                    counterA = i10 % 128
                    val i11 = i10 % 2
                    i9 = 1
                } else {
                    i9 = 0
                }
                // The loop starts at 1 because the first character was already appended, so a
                // count of 3 yields the first character plus two steps.
                callback.UnicoSecuritySDK = 1
                while (callback.UnicoSecuritySDK < i3) {
                    var i10 = counterA
                    val i11 = i10 + 63
                    counterB = i11 % 128
                    run step@{
                        if (i11 % 2 == 0) {
                            try {
                                val i12 = 87 / 0
                            } catch (e: Throwable) {
                                throw e
                            }
                            if (i9 == 0) {
                                // Short step: the entry is unmasked, mask is added with wraparound
                                // to 16 bits, the sum is XORed with key, and the result is added
                                // to the previous character.
                                val s1 = (shortKeys!![callback.valueOf--].toLong() xor CHUNK_KEY_MASK).toInt().toShort()
                                callback.getSecurityResult =
                                    (callback.getViewModel.code + ((s1 + mask).toShort().toInt() xor key.toInt())).toChar()
                                return@step
                            }
                        } else if (i9 == 0) {
                            val s1 = (shortKeys!![callback.valueOf--].toLong() xor CHUNK_KEY_MASK).toInt().toShort()
                            callback.getSecurityResult =
                                (callback.getViewModel.code + ((s1 + mask).toShort().toInt() xor key.toInt())).toChar()
                            return@step
                        }
                        i10 += 37
                        counterB = i10 % 128
                        val i12: Int
                        if (i10 % 2 != 0) {
                            // Byte step: like the short step but wrapped to 8 bits, so an unmasked
                            // entry of 100 plus a mask of 50 gives 150, which becomes -106 before
                            // the XOR with key.
                            val b1 = (byteKeys!![callback.valueOf--].toLong() xor CHUNK_KEY_MASK).toInt().toByte()
                            i12 = callback.getViewModel.code + ((b1 + mask).toByte().toInt() xor key.toInt())
                        } else {
                            val bs1 = byteKeys
                            val index = callback.valueOf
                            callback.valueOf = index ushr 1
                            val b1 = (bs1!![index].toLong() * -7747675707045570052L).toInt().toByte()
                            i12 = callback.getViewModel.code % ((b1.toInt() shr mask.toInt()).toByte().toInt() and key.toInt())
                        }
                        callback.getSecurityResult = i12.toChar()
                    }
                    // Each new character is appended and then becomes the previous character for
                    // the next step, forming the running sum.
                    builder.append(callback.getSecurityResult)
                    callback.getViewModel = callback.getSecurityResult
                    callback.UnicoSecuritySDK++
                }
            }
            // The assembled text is returned through out[0], the same single-slot convention used
            // by decodeString.
            out[0] = builder.toString()
        }
    }
}
