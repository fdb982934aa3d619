/*
 * Assembles a key-value payload for a capture and passes it to one of several Algorithm entry
 * points, chosen by the runtime class of target. describe() copies the source map and asks target
 * through reflection whether to add name together with client information. It then adds the
 * integer returned by the target's getDrawableState, and tests target against classes loaded by
 * CaptureClassLoader to choose between applyPlain, applyDefault, applyExtended, applyAlternate and
 * Algorithm.dispatch. Every map key added here is text produced at runtime by decryptString or
 * decodeString from tables that the companion init fills. Both decoders reach their per-element
 * transforms through reflected methods cached in CipherClassLoader.methodCache. The cursor and
 * phase counters live in the companion, so every instance and every call reads and rewrites the
 * same values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.util.LinkedHashMap

/**
 * Holds the inputs for one payload. target is only inspected through reflection. callback is cast
 * to the config subtype that matches target's class on the extended, dispatch and alternate paths,
 * so a mismatched pair fails with ClassCastException. fallback is read only on the extended path,
 * and tag is passed unchanged to whichever Algorithm call runs.
 */
class CapturePayloadBuilder(
    private val source: ParameterSource,
    private val target: Any,
    private val name: String,
    private val callback: AlgorithmConfig,
    private val fallback: String?,
    private val tag: String,
) {
    /**
     * Resolved on the first read of value, which happens only in clientValue, and so only when
     * target reports that client information belongs in the payload. If ClientInfoProviderLookup
     * cannot resolve a provider it throws NotImplementedError, which then surfaces from describe.
     * Kotlin's default lazy is synchronized, so concurrent first reads resolve the provider once.
     */
    private val clientLazy = lazy(ClientInfoProviderLookup)

    /**
     * Returns the map produced by the selected Algorithm call, not the working map itself.
     * toMutableMap builds a new map, so the entries added below are not written into the map that
     * source returned.
     */
    fun describe(): Map<String, Any?> {
        val map = (source.toMap() as Map<String, Any?>).toMutableMap()
        val includesClientInfo: Boolean
        try {
            // The reflected Method is looked up once and kept in CaptureClassLoader.methodCache
            // under a fixed id, so later calls on any instance skip both the class load and
            // getMethod.
            var method = CaptureClassLoader.methodCache[119521245]
            if (method == null) {
                method = (CaptureClassLoader.loadClass(
                    (7119 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                    42 - TextUtils.getOffsetAfter("", 0),
                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 268
                ) as Class<*>).getMethod("iAcessoBioSelfie")
                CaptureClassLoader.methodCache[119521245] = method
            }
            // The no-argument method is invoked on target, and its result must be a Boolean, or
            // the cast fails with ClassCastException.
            includesClientInfo = (method as Method).invoke(target) as Boolean
        } catch (e: Throwable) {
            // Method.invoke wraps anything the target throws in InvocationTargetException.
            // Rethrowing the cause lets callers see the target's own exception, and a failure
            // without a cause is rethrown as it is.
            throw e.cause ?: e
        }
        // When the flag is true, two keys are written: one for name and one for the provider's
        // clientInfo(). Otherwise only name is written, under the key that decryptString yields
        // with ordering false. Any source entry with the same key is overwritten.
        if (includesClientInfo) {
            val tagOut = arrayOfNulls<Any>(1)
            // decodeString puts its text in slot 0 of the one-element array, and its second
            // argument is how many decoded characters to keep. intern returns the canonical String
            // instance for that text.
            decodeString(intArrayOf(), 10 - (ViewConfiguration.getTouchSlop() shr 8), tagOut)
            map[(tagOut[0] as String).intern()] = name
            val detailOut = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), 9 - TextUtils.getOffsetAfter("", 0), detailOut)
            // This is the first point that reads clientLazy, so the provider lookup runs here and
            // only on this branch.
            map[(detailOut[0] as String).intern()] = clientValue().clientInfo()
        } else {
            val emptyOut = arrayOfNulls<Any>(1)
            decryptString(intArrayOf(), "", ordering = false, callerContext = emptyOut)
            map[(emptyOut[0] as String).intern()] = name
        }
        val nameOut = arrayOfNulls<Any>(1)
        // ordering true reverses the decoded characters, which is the same form of call the
        // companion init uses for keyName.
        decryptString(intArrayOf(), "", ordering = true, callerContext = nameOut)
        val tagKey = (nameOut[0] as String).intern()
        val tagValue: Int
        try {
            var method = CaptureClassLoader.methodCache[296466079]
            if (method == null) {
                method = (CaptureClassLoader.loadClass(
                    (ExpandableListView.getPackedPositionChild(0L) + 7120).toChar(),
                    41 - ExpandableListView.getPackedPositionChild(0L),
                    android.os.Process.getGidForName("") + 269
                ) as Class<*>).getMethod("getDrawableState")
                CaptureClassLoader.methodCache[296466079] = method
            }
            // getDrawableState is invoked on target and its result is cast to Int. This entry is
            // added before the type dispatch, so it appears in the map whichever Algorithm path is
            // taken.
            tagValue = (method as Method).invoke(target) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        map[tagKey] = tagValue

        // The target's type is resolved reflectively; each type selects its own Algorithm variant.
        val isPlain = if ((CaptureClassLoader.loadClass(
                (35034 - View.MeasureSpec.getMode(0)).toChar(),
                60 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                View.resolveSize(0, 0) + 670
            ) as Class<*>).isInstance(target)) {
            val step = phaseNext + 53
            // phase and phaseNext are companion counters shared by all instances. Taking % 128 of
            // a non-negative sum keeps each stored value in 0..127. For example, phaseNext 100
            // gives step 153, and phase becomes 25.
            phase = step % 128
            true
        } else {
            // Reading the static INSTANCE field with get(null) yields the singleton of a Kotlin
            // object. This branch therefore matches a target equal to the INSTANCE of a second
            // loaded class, even when the isInstance test above failed.
            target == (CaptureClassLoader.loadClass(
                (Color.green(0) + 37714).toChar(),
                -16777164 - Color.rgb(0, 0, 0),
                View.MeasureSpec.getSize(0) + 560
            ) as Class<*>).getField("INSTANCE").get(null)
        }
        // Assigned on each branch below. A branch that throws leaves describe without returning a
        // result.
        val result: Map<String, Any?>
        if (!isPlain) {
            // defaultChar and degrees only feed the class coordinates passed to loadClass in the
            // next test.
            val defaultChar = (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            // This is the same two-part test as for isPlain: an isInstance check on one loaded
            // class, then equality with the INSTANCE of another.
            val isDefault = if ((CaptureClassLoader.loadClass(
                    defaultChar,
                    57 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                    730 - (android.os.Process.myPid() shr 22)
                ) as Class<*>).isInstance(target)) {
                val step = phaseNext + 11
                phase = step % 128
                true
            } else {
                target == (CaptureClassLoader.loadClass(
                    (TextUtils.getTrimmedLength("") + 48899).toChar(),
                    View.MeasureSpec.getSize(0) + 58,
                    612 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                ) as Class<*>).getField("INSTANCE").get(null)
            }
            // The default path receives the map after replaceKey, not the working map.
            if (isDefault) {
                val step = phaseNext + 5
                phase = step % 128
                if (step % 2 != 0) {
                    Algorithm.applyDefault(callback, replaceKey(map), tag)
                    throw NullPointerException()
                }
                // Example: with phaseNext at 1, as init leaves it, step is 6. The odd-step branch
                // above is skipped, and this call supplies the result.
                result = Algorithm.applyDefault(callback, replaceKey(map), tag)
            } else {
                val extendedChar = (TextUtils.lastIndexOf("", '0', 0) + 16955).toChar()
                val extendedIndex = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 65
                val elapsedRealtime = SystemClock.elapsedRealtime()
                // The remaining checks run in this order. The class tested here leads to
                // applyExtended. Otherwise a second class leads to Algorithm.dispatch, otherwise a
                // third leads to applyAlternate, and anything else ends in
                // NoWhenBranchMatchedException.
                if (!(CaptureClassLoader.loadClass(
                        extendedChar,
                        extendedIndex,
                        496 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                    ) as Class<*>).isInstance(target)) {
                    val otherDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    if ((CaptureClassLoader.loadClass(
                            ((if (otherDegrees > 0.0) 1 else if (otherDegrees == 0.0) 0 else -1) + 62156).toChar(),
                            52 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            443 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        ) as Class<*>).isInstance(target)) {
                        // Here the counters are read the other way round, from phase into
                        // phaseNext, which is the reverse of the isPlain and isDefault branches.
                        val step = phase + 125
                        phaseNext = step % 128
                        // Arguments are packed by position for dispatch: the config cast to
                        // ExtendedAlgorithmConfig, then the working map, then tag. Unlike the
                        // default, extended and alternate paths, the map here has not been through
                        // replaceKey.
                        val arguments = arrayOf<Any?>(
                            callback as ExtendedAlgorithmConfig,
                            map,
                            tag
                        )
                        // The last argument is the wall-clock time in milliseconds truncated to
                        // Int, which wraps and can be negative. The returned value is cast to the
                        // map type without any check of its entries.
                        result = Algorithm.dispatch(
                            arguments,
                            -1986808018,
                            1986808018,
                            System.currentTimeMillis().toInt()
                        ) as Map<String, Any?>
                    } else {
                        if (!(CaptureClassLoader.loadClass(
                                (View.getDefaultSize(0, 0) + 37800).toChar(),
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 68,
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 375
                            ) as Class<*>).isInstance(target)) {
                            // Reached when target matched none of the loaded classes, so every
                            // target type that describe accepts must be one of the classes checked
                            // above.
                            throw NoWhenBranchMatchedException()
                        }
                        result = Algorithm.applyAlternate(
                            callback as AlternateAlgorithmConfig,
                            replaceKey(map),
                            tag
                        )
                    }
                } else {
                    // A null fallback is passed as an empty string, so applyExtended always
                    // receives a non-null value.
                    result = Algorithm.applyExtended(
                        callback as ExtendedAlgorithmConfig,
                        replaceKey(map),
                        tag,
                        fallback ?: ""
                    )
                }
            }
        } else {
            // The plain path passes the working map without replaceKey, so any entry under
            // DeviceInfoResult.fieldKey() keeps that key.
            result = Algorithm.applyPlain(callback, map, tag)
        }
        return result
    }

    /**
     * Reading clientLazy.value triggers ClientInfoProviderLookup on the first call only, and later
     * calls return the same provider.
     */
    private fun clientValue(): ClientInfoProvider {
        val before = phase + 69
        phaseNext = before % 128
        val value = clientLazy.value
        val after = phase + 53
        phaseNext = after % 128
        if (after % 2 == 0) {
            61 / 0
        }
        return value
    }

    /**
     * Moves the entry stored under DeviceInfoResult.fieldKey() to a key decoded at runtime. The
     * copy goes into a new LinkedHashMap, so the input map is left unchanged, and iteration
     * follows the order in which putAll read map. A missing key and a null value are treated alike
     * and both become an empty string. For example, {fieldKey → null, a → 1} becomes {a → 1,
     * decoded key → ""}.
     */
    private fun replaceKey(map: Map<String, Any?>): Map<String, Any?> {
        val updated: MutableMap<String, Any?> =
            LinkedHashMap<String, Any?>()
        updated.putAll(map)
        updated.remove(DeviceInfoResult.fieldKey())
        val keyOut = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), "", ordering = false, callerContext = keyOut)
        val keyIndex = (keyOut[0] as String).intern()
        // The value is read from the original map, because the same key was just removed from
        // updated.
        var value = map[DeviceInfoResult.fieldKey()]
        if (value == null) {
            val step = phase + 21
            phaseNext = step % 128
            value = ""
        }
        // A LinkedHashMap keeps the position of a key it already holds. The entry is therefore
        // appended at the end only when the decoded key was not already among the copied entries.
        updated[keyIndex] = value
        val step = phase + 23
        phaseNext = step % 128
        return updated
    }

    companion object {
        /**
         * Byte source for decodeBytes, which reads its entries in sequence. decryptString also
         * indexes it directly when it first resolves one of its methods. Set by initKey.
         */
        private var key: ByteArray? = null

        /**
         * Set by initKey. decodeString turns it into the first argument of decodeBytes as seed
         * ushr 2 narrowed to Byte; for example, 202 ushr 2 is 50.
         */
        private var seed = 0

        /**
         * Each time decodeString runs, every entry is passed through a reflected int-to-int
         * method. The transformed copy supplies the round keys, so the table must hold at least 18
         * values.
         */
        private var intTable: IntArray? = null

        /**
         * Character source for decryptString, which transforms a copy of the table and then takes
         * a slice of it.
         */
        private var charTable: CharArray? = null

        /**
         * Counters shared by decodeString and decryptString. Each update stores a sum modulo 128.
         */
        private var cursor: Int = 0

        private var cursorNext: Int = 0

        private var phase: Int = 0
        private var phaseNext: Int = 0

        /**
         * These keys are assigned once in the companion init, by decoder calls of the same form as
         * those describe makes on each call.
         */
        @Deprecated("")
        lateinit var keyName: String

        @Deprecated("")
        lateinit var keyIndex: String

        @Deprecated("")
        lateinit var keyDetail: String

        @Deprecated("")
        lateinit var keyTag: String

        @Deprecated("")
        lateinit var keyEmpty: String

        /**
         * Order matters here. initKey and initTables must run before the first decoder call,
         * because decodeString dereferences intTable with !! and decryptString copies a slice of
         * charTable. Both fail with NullPointerException while those fields are null.
         */
        init {
            seed = 0
            initKey()
            cursor = 0
            cursorNext = 1
            phase = 0
            phaseNext = 1
            initTables()
            val nameOut = arrayOfNulls<Any>(1)
            decryptString(intArrayOf(), "", ordering = true, callerContext = nameOut)
            keyName = (nameOut[0] as String).intern()
            val indexOut = arrayOfNulls<Any>(1)
            decryptString(intArrayOf(), "", ordering = false, callerContext = indexOut)
            keyIndex = (indexOut[0] as String).intern()
            val detailOut = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), (ViewConfiguration.getFadingEdgeLength() shr 16) + 9, detailOut)
            keyDetail = (detailOut[0] as String).intern()
            val tagOut = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), (KeyEvent.getMaxKeyCode() shr 16) + 10, tagOut)
            keyTag = (tagOut[0] as String).intern()
            val emptyOut = arrayOfNulls<Any>(1)
            decryptString(intArrayOf(), "", ordering = false, callerContext = emptyOut)
            keyEmpty = (emptyOut[0] as String).intern()
            val step = phase + 111
            phaseNext = step % 128
            if (step % 2 == 0) {
                81 / 0
            }
        }

        private fun initKey() {
            key = byteArrayOf()
            seed = 202
        }

        private fun initTables() {
            intTable = intArrayOf()
            charTable = charArrayOf()
        }

        /** Decodes a string stored as 32-bit blocks with a 16-round block cipher keyed by [intTable]. */
        private fun decodeString(
            values: IntArray,
            groupCount: Int,
            callerContext: Array<Any?>
        ) {
            // values holds the input as two ints per 64-bit block, so its size must be even. chars
            // holds two 16-bit characters per int, and groupCount trims it at the end.
            val state = BlockCipherState()
            val block = CharArray(4)
            val chars = CharArray(values.size * 2)
            // The table is transformed entry by entry through a reflected static int-to-int
            // method. Only the size of this copy is used afterwards; the round keys come from the
            // second pass over intTable below.
            var table = intTable
            if (table != null) {
                val step = cursor + 63
                cursorNext = step % 128
                val length: Int
                val copy: IntArray
                if (step % 2 == 0) {
                    length = table.size
                    copy = IntArray(length)
                } else {
                    length = table.size
                    copy = IntArray(length)
                }
                var i = 0
                while (i < length) {
                    val entryStep = cursor + 79
                    cursorNext = entryStep % 128
                    // Both branches apply the same per-entry transform through the same cached
                    // method. Which one runs depends on whether the cursor sum is even.
                    if (entryStep % 2 == 0) {
                        val value = table[i]
                        val result: Int
                        try {
                            var method = CipherClassLoader.methodCache[317792223]
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val cls = CipherClassLoader.loadClass(
                                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 51,
                                    (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 2122,
                                    Color.green(0).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes((seed ushr 2).toByte().toInt(), 0, 0, nameOut)
                                // The method name comes from decodeBytes with b = 0. That call
                                // yields a one-byte string whose byte is the first argument plus
                                // 65, narrowed to a byte, and it does not read key.
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                CipherClassLoader.methodCache[317792223] = method
                            }
                            result = (method as Method).invoke(null, value) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        copy[i] = result
                        i = i shr 1
                        continue
                    }
                    val value = table[i]
                    val result: Int
                    try {
                        var method = CipherClassLoader.methodCache[317792223]
                        if (method == null) {
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val cls = CipherClassLoader.loadClass(
                                53 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                                2123 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                View.getDefaultSize(0, 0).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes((seed ushr 2).toByte().toInt(), 0, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            CipherClassLoader.methodCache[317792223] = method
                        }
                        result = (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copy[i] = result
                    i++
                }
                table = copy
            }
            // table!! throws NullPointerException if intTable was never set, which is why init
            // calls initTables first.
            val keyCount = table!!.size
            val keys = IntArray(keyCount)
            // The second pass transforms intTable itself, not the first copy, so each key is an
            // entry transformed exactly once.
            var original = intTable
            if (original != null) {
                val length = original.size
                val copy = IntArray(length)
                for (i in 0 until length) {
                    val step = cursor + 105
                    cursorNext = step % 128
                    val value = original[i]
                    val result: Int
                    try {
                        var method = CipherClassLoader.methodCache[317792223]
                        if (method == null) {
                            val first = Color.green(0) + 52
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val cls = CipherClassLoader.loadClass(
                                first,
                                2123 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                Color.alpha(0).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes((seed ushr 2).toByte().toInt(), 0, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            CipherClassLoader.methodCache[317792223] = method
                        }
                        result = (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copy[i] = result
                }
                original = copy
            }
            // keys receives the transformed values. The rounds read keys[0] to keys[17], so fewer
            // than 18 entries ends in ArrayIndexOutOfBoundsException.
            System.arraycopy(original, 0, keys, 0, keyCount)
            state.index = 0
            val loopStep = cursor + 99
            cursorNext = loopStep % 128
            // Each pass decrypts one block with a 16-round Feistel network. Within this loop body,
            // state.index changes only through the reflected call at the end, which receives
            // state, so that call decides how far each pass advances.
            while (state.index < values.size) {
                val blockStep = cursor + 29
                cursorNext = blockStep % 128
                // Each Int is split into its high and low 16 bits. toChar keeps only the low 16
                // bits, so the sign of shr does not matter. For example, 0x00410042 gives 0x0041
                // and 0x0042, and left is rebuilt as (0x0041 shl 16) + 0x0042 = 0x00410042.
                block[0] = (values[state.index] shr 16).toChar()
                block[1] = values[state.index].toChar()
                block[2] = (values[state.index + 1] shr 16).toChar()
                block[3] = values[state.index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // Reversing the keys makes the rounds use them from the end. The second reversal
                // after the block restores the original order for the next block.
                BlockCipherState.reverseKeys(keys)
                var round = 0
                while (round < 16) {
                    val roundStep = cursor + 107
                    cursorNext = roundStep % 128
                    if (roundStep % 2 == 0) {
                        // Each round xors left with the round key and passes the mixed value,
                        // along with state, to the reflected round function. It then moves right
                        // into left and the function's result into right.
                        state.left = state.left xor keys[round]
                        val mixed = BlockCipherState.mix(state.left)
                        val result: Int
                        try {
                            var method = CipherClassLoader.methodCache[2090314269]
                            if (method == null) {
                                val cls = CipherClassLoader.loadClass(
                                    46 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                    ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 1939,
                                    (61819 - MotionEvent.axisFromString("")).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(53, 0, 0, nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                                CipherClassLoader.methodCache[2090314269] = method
                            }
                            result = (method as Method).invoke(null, state, mixed, state, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = result
                        round += 125
                        continue
                    }
                    state.left = state.left xor keys[round]
                    val mixed = BlockCipherState.mix(state.left)
                    val result: Int
                    try {
                        var method = CipherClassLoader.methodCache[2090314269]
                        if (method == null) {
                            val cls = CipherClassLoader.loadClass(
                                46 - (android.os.Process.myTid() shr 22),
                                TextUtils.indexOf("", "") + 1939,
                                ((ViewConfiguration.getJumpTapTimeout() shr 16) + 61820).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(53, 0, 0, nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            CipherClassLoader.methodCache[2090314269] = method
                        }
                        result = (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = result
                    round++
                }
                // Undoes the swap made by the last round, then xors the two halves with keys[16]
                // and keys[17].
                val swapped = state.left
                state.left = state.right
                state.right = swapped
                state.right = state.right xor keys[16]
                state.left = state.left xor keys[17]
                // ushr 16 takes the high half without sign extension, so each Int yields two chars
                // in the same order it was read.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockCipherState.reverseKeys(keys)
                // Output is written at twice state.index, matching the two chars produced per
                // input Int.
                chars[state.index * 2] = block[0]
                chars[state.index * 2 + 1] = block[1]
                chars[state.index * 2 + 2] = block[2]
                chars[state.index * 2 + 3] = block[3]
                try {
                    var method = CipherClassLoader.methodCache[-354853043]
                    if (method == null) {
                        method = (CipherClassLoader.loadClass(
                            61 - View.getDefaultSize(0, 0),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 3289,
                            (43519 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        CipherClassLoader.methodCache[-354853043] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // groupCount must not exceed chars.size, or the String constructor throws. Any chars
            // beyond groupCount are dropped.
            callerContext[0] = String(chars, 0, groupCount)
        }

        /** Decodes a slice of [charTable] described by [values], optionally reversed and shifted. */
        private fun decryptString(
            values: IntArray,
            text: String?,
            ordering: Boolean,
            callerContext: Array<Any?>
        ) {
            // text supplies one flag byte per output char, encoded as ISO-8859-1, which turns each
            // char into exactly one byte. A null text skips the flag pass entirely.
            val bytes: ByteArray? = if (text != null) {
                val step = cursor + 53
                cursorNext = step % 128
                text.toByteArray(charset("ISO-8859-1"))
            } else {
                null
            }
            val state = CharCipherState()
            // values must hold at least four ints: the start of the slice in charTable, its
            // length, the amount subtracted from each char, and a left rotation count.
            val start = values[0]
            val count = values[1]
            val shift = values[2]
            val rotation = values[3]
            // Each charTable entry goes through a reflected int-to-char method into a fresh array,
            // so charTable itself keeps its contents.
            var table = charTable
            if (table != null) {
                val step = cursorNext + 115
                cursor = step % 128
                val length = table.size
                val copy = CharArray(length)
                var i = if (step % 2 != 0) 1 else 0
                while (i < length) {
                    val value = table[i]
                    val result: Char
                    try {
                        var method = CipherClassLoader.methodCache[192865687]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val cls = CipherClassLoader.loadClass(
                                28 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                Drawable.resolveOpacity(0, 0) + 2762,
                                ExpandableListView.getPackedPositionGroup(0L).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(55, 0, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            CipherClassLoader.methodCache[192865687] = method
                        }
                        result = (method as Method).invoke(null, value.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copy[i] = result
                    i++
                }
                val endStep = cursorNext + 21
                cursor = endStep % 128
                table = copy
            }
            var chars = CharArray(count)
            // start + count must lie within the table, or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(table, start, chars, 0, count)
            if (bytes != null) {
                val decoded = CharArray(count)
                state.index = 0
                var previous = '\u0000'
                while (state.index < count) {
                    // A flag byte of 1 picks one reflected two-argument method, and any other
                    // value picks another. Both receive the current char and the previously
                    // decoded char, so text must be at least count bytes long.
                    if (bytes[state.index] == 1.toByte()) {
                        val step = cursor + 73
                        cursorNext = step % 128
                        val position = state.index
                        val current = chars[state.index]
                        val result: Char
                        try {
                            var method = CipherClassLoader.methodCache[-906496827]
                            if (method == null) {
                                val cls = CipherClassLoader.loadClass(
                                    TextUtils.getOffsetBefore("", 0) + 53,
                                    ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 2387,
                                    (38561 - TextUtils.indexOf("", "", 0)).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(56, 0, 0, nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                CipherClassLoader.methodCache[-906496827] = method
                            }
                            result = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = result
                    } else {
                        val position = state.index
                        val current = chars[state.index]
                        val result: Char
                        try {
                            var method = CipherClassLoader.methodCache[1875659467]
                            if (method == null) {
                                val cls = CipherClassLoader.loadClass(
                                    29 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                    TextUtils.indexOf("", "", 0) + 3113,
                                    (KeyEvent.getDeadChar(0, 0) + 26766).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes((-key!![3]).toByte().toInt(), 0, 0, nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                CipherClassLoader.methodCache[1875659467] = method
                            }
                            result = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = result
                    }
                    previous = decoded[state.index]
                    // state.index is not incremented in this loop body, so the reflected call that
                    // receives state decides how the loop advances.
                    try {
                        var method = CipherClassLoader.methodCache[266633811]
                        if (method == null) {
                            val cls = CipherClassLoader.loadClass(
                                27 - KeyEvent.getModifierMetaStateMask().toByte(),
                                2095 - (ViewConfiguration.getScrollBarSize() shr 8),
                                TextUtils.indexOf("", "", 0, 0).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            CipherClassLoader.methodCache[266633811] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val step = cursor + 117
                    cursorNext = step % 128
                }
                chars = decoded
            }
            var position: Int
            // Rotates left by rotation, which must not exceed count. Example: with count 5,
            // rotation 2 and "abcde", split is 3, so "ab" lands at 3..4 and "cde" at 0..2, giving
            // "cdeab".
            if (rotation > 0) {
                val copy = CharArray(count)
                position = 0
                System.arraycopy(chars, 0, copy, 0, count)
                val split = count - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            } else {
                position = 0
            }
            // Reversal runs after rotation, so the example above becomes "baedc".
            if (ordering) {
                val reversed = CharArray(count)
                while (true) {
                    state.index = position
                    if (state.index >= count) {
                        break
                    }
                    reversed[state.index] = chars[count - state.index - 1]
                    position = state.index + 1
                }
                chars = reversed
            }
            // Subtraction comes last and uses values[2], the same value as shift; for example,
            // shift 3 turns 'd' into 'a'. If a char code is smaller than the shift, the result
            // wraps around at 16 bits.
            if (shift > 0) {
                val step = cursorNext + 93
                cursor = step % 128
                var index = 0
                while (true) {
                    state.index = index
                    if (state.index >= count) {
                        break
                    }
                    chars[state.index] = (chars[state.index].code - values[2]).toChar()
                    index = state.index + 1
                }
            }
            // The String uses all count chars; unlike decodeString, there is no length cap here.
            callerContext[0] = String(chars)
        }

        /** Builds a name from running sums over [key]. */
        private fun decodeBytes(i: Int, i1: Int, b: Byte, out: Array<Any?>) {
            // The first byte is i + 65, and each later byte adds the next key byte. Because
            // position is incremented before use, the key is read starting at key[4 - 2 * i1].
            var value = i + 65
            // The result has 1 - 3 * b bytes, so b must be zero or negative: b = 0 gives one byte
            // and never reads key, and b = -1 gives four bytes. Every call in this file passes b =
            // 0.
            val count = b * 3
            var position = 3 - i1 * 2
            val bytes = key
            val result = ByteArray(1 - count)
            val last = 0 - count
            var index: Int
            if (bytes == null) {
                index = 0
                value = last + value
            } else {
                index = 0
            }
            while (true) {
                position++
                result[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to one char, so the String has as many chars as
                    // result has bytes.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += bytes!![position]
            }
        }
    }
}
