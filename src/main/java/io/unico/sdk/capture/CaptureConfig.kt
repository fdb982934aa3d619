/*
 * Holds capture settings read from JSON through Gson field names and hands them out through
 * getters. Most getters, equals, hashCode and toString also step two counters, flowA and flowB,
 * kept in the companion object and shared by every instance, so the branches that test their
 * parity depend on which calls ran before. getMetaTags goes through the static dispatch into
 * readMetaTags. toString builds its labels through decodeString, which looks up helper methods by
 * reflection, caches them in ReflectLoader.methodCache, and names them with decodeName over the
 * table that initNameTable fills.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Fields are private and only set through Gson's reflective binding, so each value comes straight
 * from the JSON key named in its SerializedName.
 */
class CaptureConfig {
    /**
     * Nullable, so a missing key stays null and equals and hashCode treat that null as a value of
     * its own.
     */
    @SerializedName("EnableLogo")
    private var enableLogo: Boolean? = null

    @SerializedName("SdkPk")
    private var sdkPk: SdkPk? = null

    /**
     * A plain Int, so an absent key leaves 0 rather than null.
     */
    @SerializedName("CameraType")
    private var cameraType = 0

    /**
     * Read only through getMetaTags, which reaches it through dispatch and readMetaTags rather
     * than returning it directly.
     */
    @SerializedName("MetaTags")
    private var metaTags: List<String>? = null

    @SerializedName("Token")
    private var token: String? = null

    @SerializedName("Dk")
    private var dk: String? = null

    @SerializedName("Ec")
    private var ec: String? = null

    // The JalvoLia capture screen's session and colours.
    @SerializedName("SessionToken")
    private var sessionToken: String? = null

    @SerializedName("SessionKey")
    private var sessionKey: String? = null

    /**
     * Colour ints stay 0 when the JSON lacks them.
     */
    @SerializedName("LoadingColor")
    private var loadingColor = 0

    @SerializedName("ProgressColor")
    private var progressColor = 0

    /**
     * These four getters return their fields directly without touching the counters; the session
     * and colour fields also play no part in equals, hashCode or toString.
     */
    fun getSessionToken() = sessionToken

    fun getSessionKey() = sessionKey

    fun getLoadingColor() = loadingColor

    fun getProgressColor() = progressColor

    /**
     * Steps flowB from flowA and then flowA from the new flowB, each modulo 128. Starting from
     * flowA 0, flowB becomes 29 and flowA becomes (29 + 69) % 128 = 98.
     */
    fun getDk(): String? {
        val next = flowA + 29
        val value = next % 128
        flowB = value
        val dk = this.dk
        val after = value + 69
        flowA = after % 128
        return dk
    }

    /**
     * The parity test uses the unreduced sum, not the value stored in flowA. Starting from flowB
     * 1, next is 28, flowA becomes 28, and after the increment flowB becomes 29.
     */
    fun getEc(): String? {
        val next = flowB + 27
        var value = next % 128
        flowA = value
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        val ec = this.ec
        value++
        flowB = value % 128
        return ec
    }

    /**
     * Only flowA is updated here; flowB is read and left unchanged.
     */
    fun getSdkPk(): SdkPk? {
        val next = flowB + 63
        flowA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return sdkPk
    }

    /**
     * counter keeps the flowB value read on entry, so the second update to flowA is flowB + 31,
     * not the first result + 31.
     */
    fun getToken(): String? {
        var counter = flowB
        val next = counter + 25
        flowA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        val token = this.token
        counter += 31
        flowA = counter % 128
        return token
    }

    /**
     * The same pattern as getToken with different offsets: flowA ends as (flowB + 85) % 128,
     * measured from the flowB read on entry.
     */
    fun getEnableLogo(): Boolean? {
        var counter = flowB
        val next = counter + 69
        flowA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        val enableLogo = this.enableLogo
        counter += 85
        flowA = counter % 128
        return enableLogo
    }

    /**
     * Both writes to flowB start from the flowA read on entry, so only the second one, (flowA + 7)
     * % 128, remains.
     */
    fun getCameraType(): Int {
        val counter = flowA
        val next = counter + 63
        flowB = next % 128
        val cameraType = this.cameraType
        val after = counter + 7
        flowB = after % 128
        return cameraType
    }

    /**
     * Compares dk, ec, sdkPk, token, enableLogo, metaTags and cameraType in that order and returns
     * at the first one that differs. The session and colour fields are left out, just as they are
     * in hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val next = flowA + 89
            val value = next % 128
            flowB = value
            val after = value + 49
            flowA = after % 128
            return true
        }
        if (other !is CaptureConfig) {
            val next = flowB + 87
            flowA = next % 128
            return false
        }
        if (dk != other.dk) {
            val next = flowA + 13
            flowB = next % 128
            return false
        }
        // These == checks call equals on the field, so sdkPk equality follows SdkPk's own equals;
        // two nulls count as equal.
        if (ec != other.ec) return false
        if (sdkPk != other.sdkPk) return false
        if (token != other.token) return false
        if (enableLogo != other.enableLogo) {
            val next = flowB + 101
            flowA = next % 128
            return false
        }
        if (metaTags != other.metaTags) {
            val next = flowB + 31
            flowA = next % 128
            return next % 2 != 0
        }
        // Reached only when every earlier field matched.
        return cameraType == other.cameraType
    }

    /**
     * Folds dk, ec, sdkPk, token, enableLogo, metaTags and cameraType with multiplier 31, counting
     * a null as 0. For example, with every nullable field null and cameraType 2, each partial sum
     * stays 0 and the result is 0 * 31 + 2 = 2.
     */
    override fun hashCode(): Int {
        val next = flowA + 95
        flowB = next % 128
        val head = ((dk?.hashCode() ?: 0) * 31 + (ec?.hashCode() ?: 0)) * 31
        val sdkPk = this.sdkPk
        var metaTagsHash = 0
        val sdkPkHash: Int
        if (sdkPk == null) {
            sdkPkHash = 0
        } else {
            sdkPkHash = sdkPk.hashCode()
            val step = flowB + 55
            flowA = step % 128
        }
        val withToken = ((head + sdkPkHash) * 31 + (token?.hashCode() ?: 0)) * 31
        val enableLogo = this.enableLogo
        val withLogo = (withToken + (enableLogo?.hashCode() ?: 0)) * 31
        val metaTags = this.metaTags
        if (metaTags != null) {
            metaTagsHash = metaTags.hashCode()
            val step = flowB + 29
            flowA = step % 128
        }
        // cameraType is added last without a further multiply, matching its last place in equals.
        return (withLogo + metaTagsHash) * 31 + cameraType.hashCode()
    }

    /**
     * Joins a label and value for each field compared in equals, in the same order. Every label
     * comes from decodeString through a one-slot out array and is interned before use.
     */
    override fun toString(): String {
        val dkLabelOut = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), false, dkLabelOut)
        val dkLabel = (dkLabelOut[0] as String).intern()
        val dk = this.dk
        val ecLabelOut = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), true, ecLabelOut)
        val ecLabel = (ecLabelOut[0] as String).intern()
        val ec = this.ec
        val sdkPkLabelOut = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), false, sdkPkLabelOut)
        val sdkPkLabel = (sdkPkLabelOut[0] as String).intern()
        // Kotlin's toString on a nullable receiver gives "null" for a missing sdkPk, metaTags or
        // enableLogo, so these calls do not throw on null.
        val sdkPkText = sdkPk.toString()
        val tokenLabelOut = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), false, tokenLabelOut)
        val tokenLabel = (tokenLabelOut[0] as String).intern()
        val token = this.token
        val enableLogoLabelOut = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), true, enableLogoLabelOut)
        val enableLogoLabel = (enableLogoLabelOut[0] as String).intern()
        val enableLogoText = enableLogo.toString()
        val metaTagsLabelOut = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), false, metaTagsLabelOut)
        val metaTagsLabel = (metaTagsLabelOut[0] as String).intern()
        val metaTagsText = metaTags.toString()
        val cameraTypeLabelOut = arrayOfNulls<Any>(1)
        decodeString("", intArrayOf(), true, cameraTypeLabelOut)
        // The string fields dk, ec and token are joined by string templating, which also writes
        // null as "null".
        val text = dkLabel + dk + ecLabel + ec + sdkPkLabel + sdkPkText + tokenLabel + token +
            enableLogoLabel + enableLogoText + metaTagsLabel + metaTagsText +
            (cameraTypeLabelOut[0] as String).intern() + cameraType + ""
        val next = flowB + 81
        flowA = next % 128
        return text
    }

    /**
     * Hands this to dispatch as the only element of an argument array; the list that comes back is
     * cast unchecked to List<String>?.
     */
    @Suppress("UNCHECKED_CAST")
    fun getMetaTags(): List<String>? {
        return dispatch(arrayOf<Any?>(this), 1185780291, -1185780291, System.identityHashCode(this)) as List<String>?
    }

    companion object {
        // Seed data for decodeName
        private var nameBytes: ByteArray? = null
        /**
         * Holds the value that decodeName calls in decodeString use to build their seed, length
         * and start bytes.
         */
        private var nameSeed = 0

        /**
         * Companion initializers run in source order, so this block runs after nameBytes and
         * nameSeed are set and before the counters below get their starting values; initNameTable
         * must touch only the two name fields.
         */
        init {
            nameSeed = 0
            initNameTable()
        }

        // Counters mixed into every call by the control-flow obfuscation
        private var cipherFlowA = 0
        /**
         * The flow counters start at 0 and 1, and every write to them is reduced modulo 128,
         * keeping them in 0..127.
         */
        private var cipherFlowB = 1
        private var flowA = 0
        private var flowB = 1
        /**
         * Non-null but empty at the start, so the mapping loop in decodeString makes no passes and
         * the table stays empty.
         */
        private var cipherChars: CharArray? = charArrayOf()

        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, salt: Int, identity: Int): Any? {
            return readMetaTags(args)
        }

        /**
         * Expects args[0] to be a CaptureConfig, and fails with ClassCastException otherwise. It
         * reads metaTags before any parity test, and flowA ends as (flowB + 125) % 128 measured
         * from the flowB read on entry.
         */
        private fun readMetaTags(args: Array<Any?>): Any? {
            val config = args[0] as CaptureConfig
            var counter = flowB
            val next = counter + 105
            flowA = next % 128
            val parity = next % 2
            val metaTags = config.metaTags
            if (parity != 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val unreachable = 66 / 0
            }
            counter += 125
            flowA = counter % 128
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
            return metaTags
        }

        // Decodes an obfuscated string through reflectively loaded helpers; the result goes to out[0]
        private fun decodeString(encoded: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
            // Writes its result into out[0] instead of returning it, and callers read and cast
            // that slot afterward. encoded is turned into a byte array that marks, position by
            // position, which of two helper methods decodes each character.
            var raw: Any? = encoded
            if (encoded != null) {
                val next = cipherFlowB + 87
                cipherFlowA = next % 128
                @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                raw = (encoded as java.lang.String).getBytes("")
            }
            val bytes = raw as ByteArray?
            val state = CipherState()
            // params must hold at least four entries: the start offset in the table, the output
            // length, a shift amount and a rotation count.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = cipherChars
            // When cipherChars is set, each of its characters is first passed through a
            // one-argument helper, and the mapped copy replaces the table for this call only;
            // cipherChars itself is not changed.
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                var i = 0
                while (i < size) {
                    var next = cipherFlowA + 33
                    cipherFlowB = next % 128
                    val c = table[i]
                    val mappedChar: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        // A Method is loaded and named only when the cache returns null for this
                        // key; later calls reuse the cached one.
                        var method = ReflectLoader.methodCache.get(192865687)
                        if (method == null) {
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val cls = ReflectLoader.loadClass(
                                28 - Color.green(0),
                                2763 - nanos.compareTo(0L),
                                (-16777216 - Color.rgb(0, 0, 0)).toChar()
                            ) as Class<*>
                            val seed = nameSeed
                            val b = seed.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toShort(), (b - 1).toByte(), (-seed).toByte(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectLoader.methodCache.put(192865687, method)
                        }
                        mappedChar = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflective invoke wraps exceptions thrown inside the helper, so the
                        // cause is rethrown to expose the helper's own exception.
                        throw e.cause ?: e
                    }
                    mapped[i] = mappedChar
                    i++
                    next = cipherFlowA + 107
                    cipherFlowB = next % 128
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Throws IndexOutOfBoundsException when offset + length runs past the end of the
            // table.
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (state.index < length) {
                    // A byte equal to 1 picks the first two-argument helper, and any other value
                    // picks the second. Both receive the current character and the character
                    // decoded just before it.
                    if (bytes[state.index].toInt() == 1) {
                        val pos = state.index
                        val current = chars[state.index]
                        val result: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = ReflectLoader.methodCache.get(-906496827)
                            if (method == null) {
                                val cls = ReflectLoader.loadClass(
                                    53 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                    TextUtils.lastIndexOf("", '0', 0) + 2388,
                                    (View.MeasureSpec.makeMeasureSpec(0, 0) + 38561).toChar()
                                ) as Class<*>
                                val seed = nameSeed
                                val b = (seed - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toShort(), b, (-seed).toByte(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectLoader.methodCache.put(-906496827, method)
                            }
                            result = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[pos] = result
                    } else {
                        val pos = state.index
                        val current = chars[state.index]
                        val result: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = ReflectLoader.methodCache.get(1875659467)
                            if (method == null) {
                                val cls = ReflectLoader.loadClass(
                                    ExpandableListView.getPackedPositionChild(0L) + 30,
                                    3113 - Drawable.resolveOpacity(0, 0),
                                    (Color.argb(0, 0, 0, 0) + 26766).toChar()
                                ) as Class<*>
                                val seed = nameSeed
                                val b = (seed + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toShort(), (b - 2).toByte(), (-seed).toByte(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectLoader.methodCache.put(1875659467, method)
                            }
                            result = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[pos] = result
                    }
                    // Each decoded character feeds the next step, so an error at one position
                    // carries into every later one.
                    previous = decoded[state.index]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        // Nothing in this loop increments state.index; the loop moves forward only
                        // if the helper called here changes the shared CipherState it is given.
                        var method = ReflectLoader.methodCache.get(266633811)
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val cls = ReflectLoader.loadClass(
                                27 - packed.compareTo(0L),
                                2095 - TextUtils.getOffsetBefore("", 0),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                            ) as Class<*>
                            val seed = nameSeed
                            val name = arrayOfNulls<Any>(1)
                            decodeName(56.toShort(), (seed - 1).toByte(), (-seed).toByte(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectLoader.methodCache.put(266633811, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val next = cipherFlowA + 59
                    cipherFlowB = next % 128
                }
                chars = decoded
            }
            // Rotates left by rotation places: for "abcde" with rotation 2, split is 3, so "ab"
            // moves to positions 3 and 4 and "cde" to the front, giving "cdeab". A rotation
            // greater than length makes split negative, and the copy then throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Runs after the rotation, so "cdeab" from the example above becomes "baedc".
            if (reverse) {
                val next = cipherFlowB + 57
                cipherFlowA = next % 128
                val reversed = CharArray(length)
                var i = 0
                while (true) {
                    state.index = i
                    if (state.index >= length) {
                        break
                    }
                    reversed[state.index] = chars[length - state.index - 1]
                    i = state.index + 1
                }
                chars = reversed
            }
            // Subtracting the shift moves on to the next position, while adding it keeps the same
            // position for another pass. The choice between them follows the parity of cipherFlowA
            // + 7.
            if (shift > 0) {
                var i = 0
                while (true) {
                    state.index = i
                    if (state.index >= length) {
                        break
                    }
                    val next = cipherFlowA + 7
                    cipherFlowB = next % 128
                    if (next % 2 == 0) {
                        chars[state.index] = (chars[state.index].code + params[2]).toChar()
                        i = state.index
                        continue
                    }
                    chars[state.index] = (chars[state.index].code - params[2]).toChar()
                    i = state.index + 1
                }
            }
            // Only the first length characters are produced; nothing further of the table is kept.
            out[0] = String(chars)
        }

        // Builds a method name from nameBytes; the result goes to out[0]
        private fun decodeName(seed: Short, length: Byte, start: Byte, out: Array<Any?>) {
            // Builds length * 4 + 1 bytes: the first is 121 - seed, and each later one adds the
            // next entry of nameBytes, starting at index start + 5. The bytes are read as
            // ISO-8859-1, one character per byte. With nameSeed 1, as in the call from the first
            // lookup in decodeString, the length byte is 0, so last is 0 and a one-character name
            // is returned without reading nameBytes.
            var index = start + 4
            var value = 121 - seed
            val last = length * 4
            val source = nameBytes
            val result = ByteArray(last + 1)
            var pos = -1
            // When no table is set, the first byte comes from index + last instead of the seed;
            // any step beyond the first then fails on the non-null assertion.
            if (source == null) {
                value = index + last
            }
            while (true) {
                pos++
                result[pos] = value.toByte()
                // Checked before the next table read, so when last is 0 the loop never indexes
                // nameBytes.
                if (pos == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += source!![index]
            }
        }

        /**
         * Sets an empty table and a seed of 1; an empty table can only serve calls whose length
         * byte is 0, as the ones traced above are.
         */
        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 1
        }
    }
}
