/*
 * Encrypts outgoing requests in one of two ways. The first passes the body, with the request's own
 * key, to a PayloadCipher. The second generates a fresh random key and IV and wraps their values
 * into two JSON objects. All JSON field names and the seven public key strings are built at
 * runtime by two private string decoders in the companion object, which call helper methods found
 * by reflection and cached in DecoderRuntime.methodCache. Those decoders read companion fields
 * that the companion init fills first, and all of that state is shared by every instance.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.security.SecureRandom

import kotlin.text.Charsets

import org.json.JSONObject

/**
 * Keeps the two ciphers and two JSON objects for its whole life. encryptRequestWithSessionKey
 * writes into jsonFirst and jsonSecond on every call, so repeated or concurrent calls on one
 * instance write into the same two objects.
 */
class UnicoCheckLoaderloadSdkInjections14(
    private val loader: PayloadCipher,
    private val transformer: KeyEncryptor,
    private val jsonFirst: JSONObject,
    private val jsonSecond: JSONObject,
) : RequestEncryptor {

    /**
     * Turns the request body into UTF-8 bytes and passes them, with the request's own encryption
     * key, to loader.encryptBytes. The cipher's string is returned unchanged.
     */
    override fun encryptRequest(request: UnicoCheckLoaderloadSdkInjections18): String {
        val unused = 2 % 2
        val next = branchCounter + 3
        branchState = next % 128
        if (next % 2 != 0) {
            request.getBody()
            throw NullPointerException()
        }
        val bytes = request.getBody().toByteArray(Charsets.UTF_8)
        val result = loader.encryptBytes(bytes, encryptionKey = request.getEncryptionKey())
        val after = branchState + 125
        branchCounter = after % 128
        if (after % 2 == 0) {
            val trap = 31 / 0
        }
        return result
    }

    /**
     * Builds a two-layer envelope. The body is encrypted with a new 32-char key and 12-char IV,
     * and those two values are put into jsonFirst, whose JSON text transformer then encrypts.
     * jsonSecond then collects the encrypted body, the encrypted key block, and the key and IV
     * themselves, and its JSON text is returned.
     */
    override fun encryptRequestWithSessionKey(request: UnicoCheckLoaderloadSdkInjections18): String {
        val unused = 2 % 2
        val next = branchCounter + 77
        branchState = next % 128
        val parity = next % 2
        // Key and IV come from randomString, which draws each char at a SecureRandom index, so
        // every call gets new values.
        val key = randomString(32)
        val iv = randomString(12)
        // The body goes in as a String here, while encryptRequest converts it to UTF-8 bytes
        // before encrypting.
        val encryptedBody = loader.encryptWithKey(request.getBody(), key, iv)

        val keyField = arrayOfNulls<Any>(1)
        decodePairs(
            -TextUtils.indexOf("", '0', 0, 0),
            "",
            (111 - (ViewConfiguration.getScrollBarSize() shr 8)).toByte(),
            keyField
        )
        // Field names are decoded again on each call rather than stored. intern() makes repeated
        // decodes of the same name resolve to one canonical String instance.
        jsonFirst.put((keyField[0] as String).intern(), key)

        val ivField = arrayOfNulls<Any>(1)
        decodePairs(
            SystemClock.uptimeMillis().compareTo(0L),
            "",
            ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 8).toByte(),
            ivField
        )
        jsonFirst.put((ivField[0] as String).intern(), iv)

        // jsonFirst must hold both key and IV before this line, because its serialized text at
        // this moment is what gets encrypted. Anything put into jsonFirst after this line would be
        // missing from encryptedKeys.
        val encryptedKeys = transformer.encrypt(jsonFirst.toString())

        val bodyField = arrayOfNulls<Any>(1)
        decodePairs(
            8 - ExpandableListView.getPackedPositionChild(0L),
            "",
            ((ViewConfiguration.getScrollBarSize() shr 8) + 84).toByte(),
            bodyField
        )
        // JSONObject.put replaces any value already stored under a name, so a reused jsonSecond
        // ends up holding this call's values for these four names.
        jsonSecond.put((bodyField[0] as String).intern(), encryptedBody)

        val keysField = arrayOfNulls<Any>(1)
        decodePairs(
            TextUtils.getOffsetBefore("", 0) + 10,
            "",
            (33 - Color.alpha(0)).toByte(),
            keysField
        )
        // encryptedKeys is stored as a plain string value, so the transformer's output ends up
        // nested as text inside the returned JSON.
        jsonSecond.put((keysField[0] as String).intern(), encryptedKeys)

        val outerKeyField = arrayOfNulls<Any>(1)
        decodeShifted(
            11 - (ViewConfiguration.getTapTimeout() shr 16),
            "",
            KeyEvent.getModifierMetaStateMask().toByte() + 293,
            false,
            11 - Color.alpha(0),
            outerKeyField
        )
        // The last two names come from decodeShifted instead of decodePairs. The reverse flag
        // differs between them: false for this name, true for the IV name.
        jsonSecond.put((outerKeyField[0] as String).intern(), key)

        val outerIvField = arrayOfNulls<Any>(1)
        decodeShifted(
            TextUtils.lastIndexOf("", '0') + 8,
            "",
            294 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
            true,
            TextUtils.getCapsMode("", 0, 0) + 10,
            outerIvField
        )
        jsonSecond.put((outerIvField[0] as String).intern(), iv)

        // The result is jsonSecond's JSON text after all four puts. Its content therefore depends
        // on every decode above having run in order.
        val result = jsonSecond.toString()
        val after = branchState + 53
        branchCounter = after % 128
        if (after % 2 == 0) {
            val trap = 97 / 0
        }
        return result
    }

    /**
     * Every field below is static, so decoder state and the helper method cache are shared by all
     * instances and all calls.
     */
    companion object {
        /**
         * Byte source that decodeName reads when building helper method names. initCipherBytes
         * sets it before any decode runs.
         */
        private var cipherBytes: ByteArray? = null
        private var cipherSeed = 0
        /**
         * Passed as the second argument to the mixing helper in decodeShifted, the same value for
         * every char.
         */
        private var mixSeed = 0
        /**
         * Its code goes through a reflective helper in decodePairs, and the Char that comes back
         * serves as the grid width in all index arithmetic.
         */
        private var gridSeed = '\u0000'
        /**
         * Grid of chars indexed as row * width + column. Each decodePairs call maps every entry
         * through a helper into a fresh local array and leaves this field unchanged.
         */
        private var substitutionTable: CharArray? = null
        private var decodeCounter = 0
        private var decodeState = 0
        private var branchState = 0
        private var branchCounter = 0

        @java.lang.Deprecated
        @JvmField
        var keyOne: String

        @java.lang.Deprecated
        @JvmField
        var keyTwo: String

        @java.lang.Deprecated
        @JvmField
        var keyThree: String

        @java.lang.Deprecated
        @JvmField
        var keyFour: String

        @java.lang.Deprecated
        @JvmField
        var keyFive: String

        @java.lang.Deprecated
        @JvmField
        var keySix: String

        @java.lang.Deprecated
        @JvmField
        var keySeven: String

        /**
         * Order matters here: initCipherBytes and initTables must run before the first decodePairs
         * or decodeShifted call, because both decoders and decodeName read the fields those two
         * methods set.
         */
        init {
            initCipherBytes()
            decodeCounter = 0
            decodeState = 1
            branchState = 0
            branchCounter = 1
            initTables()

            // Each decoder writes its result into slot 0 of a one-element array, which the caller
            // then casts to String and interns.
            val outOne = arrayOfNulls<Any>(1)
            decodePairs(
                View.MeasureSpec.getMode(0) + 70,
                "",
                (72 - KeyEvent.normalizeMetaState(0)).toByte(),
                outOne
            )
            keyOne = (outOne[0] as String).intern()

            val outTwo = arrayOfNulls<Any>(1)
            decodePairs(
                Process.getElapsedCpuTime().compareTo(0L) + 8,
                "",
                (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 85).toByte(),
                outTwo
            )
            keyTwo = (outTwo[0] as String).intern()

            val outThree = arrayOfNulls<Any>(1)
            decodeShifted(
                7 - Color.alpha(0),
                "",
                294 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                true,
                10 - ((Process.getThreadPriority(0) + 20) shr 6),
                outThree
            )
            keyThree = (outThree[0] as String).intern()

            val outFour = arrayOfNulls<Any>(1)
            decodeShifted(
                11 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                "",
                292 - (ViewConfiguration.getScrollBarSize() shr 8),
                false,
                ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 11,
                outFour
            )
            keyFour = (outFour[0] as String).intern()

            val outFive = arrayOfNulls<Any>(1)
            decodePairs(
                11 - ViewConfiguration.getScrollFriction().compareTo(0.0f),
                "",
                (33 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toByte(),
                outFive
            )
            keyFive = (outFive[0] as String).intern()

            val outSix = arrayOfNulls<Any>(1)
            decodePairs(
                1 - Color.blue(0),
                "",
                (Process.getElapsedCpuTime().compareTo(0L) + 7).toByte(),
                outSix
            )
            keySix = (outSix[0] as String).intern()

            val outSeven = arrayOfNulls<Any>(1)
            decodePairs(
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1,
                "",
                (111 - TextUtils.getOffsetAfter("", 0)).toByte(),
                outSeven
            )
            keySeven = (outSeven[0] as String).intern()

            val next = branchCounter + 15
            branchState = next % 128
            if (next % 2 != 0) {
                val trap = 33 / 0
            }
        }

        /**
         * Returns a string of the requested length, each char picked at a SecureRandom index. For
         * length 32 the loop runs 32 times and decodes two strings on every pass.
         */
        private fun randomString(length: Int): String {
            val unused = 2 % 2
            val random = SecureRandom()
            val builder = StringBuilder(length)
            val next = branchCounter + 69
            branchState = next % 128
            val parity = next % 2
            for (index in 0 until length) {
                // View.MeasureSpec.getMode(0) is 0, so poolLength evaluates to 70. Likewise
                // charsLength below is 1 + 69 = 70, because currentThreadTimeMillis is never
                // negative and so compares greater than -1.
                val poolLength = 70 - View.MeasureSpec.getMode(0)
                // TextUtils.indexOf returns -1 when the char is not found, giving 71 + 1 = 72. The
                // charsShift below is 72 - Color.red(0) = 72 too, so both decodes receive the same
                // arguments.
                val poolShift = (71 - TextUtils.indexOf("", '0')).toByte()
                val pool = arrayOfNulls<Any>(1)
                decodePairs(poolLength, "", poolShift, pool)
                // nextInt(n) returns a value in 0 until n, so position is always a valid index
                // into the pool string. Because the chars string is decoded from the same
                // arguments, indexing it with position stays in range.
                val position = random.nextInt((pool[0] as String).intern().length)
                val charsLength = SystemClock.currentThreadTimeMillis().compareTo(-1L) + 69
                val charsShift = (72 - Color.red(0)).toByte()
                val chars = arrayOfNulls<Any>(1)
                decodePairs(charsLength, "", charsShift, chars)
                // Only one char is taken from each pair of decodes, so a 32-char key costs 64
                // decodePairs calls.
                builder.append((chars[0] as String).intern()[position])
            }
            val result = builder.toString()
            val after = branchCounter + 37
            branchState = after % 128
            val afterParity = after % 2
            return result
        }

        // Shifts each char, mixes it through a reflective helper, then optionally rotates and reverses the result.
        private fun decodeShifted(
            rotation: Int,
            source: String?,
            offset: Int,
            reverse: Boolean,
            length: Int,
            out: Array<Any?>
        ) {
            val unused = 2 % 2
            val counter = decodeCounter + 51
            var state = counter % 128
            decodeState = state
            val parity = counter % 2
            val chars: CharArray?
            if (source != null) {
                state += 87
                decodeCounter = state % 128
                if (state % 2 != 0) {
                    source.toCharArray()
                    throw NullPointerException()
                }
                chars = source.toCharArray()
            } else {
                chars = null
            }
            // ShiftDecoderState carries the loop index, the current source char and the rotation.
            // The same object is passed to the second reflective helper, and that call is what
            // moves the index forward.
            val text = ShiftDecoderState()
            var decoded = CharArray(length)
            text.index = 0
            // Nothing in this loop body changes text.index except the helper invoked at the end of
            // each pass, so the loop relies on that call to advance.
            while (text.index < length) {
                val step = decodeCounter + 45
                decodeState = step % 128
                val stepParity = step % 2
                // chars is null only when source is null. In that case the !! throws on the first
                // pass, unless length is 0 and the body never runs.
                text.current = chars!![text.index]
                // Each output char starts as the source char code plus offset, cut to 16 bits by
                // toChar. For example, offset 294 on a source code of 10 gives 304 before mixing.
                decoded[text.index] = (offset + text.current.code).toChar()
                val position = text.index
                val value = decoded[position]
                val seed = mixSeed
                val mixed: Char
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = seed
                    args[0] = value.code
                    // The helper Method is looked up once per cache key and reused afterwards. Its
                    // class comes from DecoderRuntime.resolveClass and its name from decodeName.
                    var method: Any? = DecoderRuntime.methodCache[-636811389]
                    if (method == null) {
                        val cls = DecoderRuntime.resolveClass(
                            Color.blue(0) + 27,
                            TextUtils.lastIndexOf("", '0', 0) + 2579,
                            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), (zero.toInt() or 0xf).toShort(), zero.toInt(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        DecoderRuntime.methodCache.put(-636811389, method)
                    }
                    // The mixing helper is static, since it is invoked with a null receiver. It
                    // takes the shifted char code and mixSeed and returns the finished Char for
                    // this position.
                    mixed = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps anything the helper throws in InvocationTargetException.
                    // Rethrowing the cause surfaces the helper's own exception, and the wrapper
                    // itself is thrown when there is no cause.
                    throw e.cause ?: e
                }
                // The mixed char overwrites the shifted one in place, so before rotation decoded
                // holds only finished chars.
                decoded[position] = mixed
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = text
                    args[0] = text
                    var method: Any? = DecoderRuntime.methodCache[698798718]
                    if (method == null) {
                        val cls = DecoderRuntime.resolveClass(
                            44 - View.getDefaultSize(0, 0),
                            ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 1270,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), (zero.toInt() or 0xe).toShort(), zero.toInt(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        DecoderRuntime.methodCache.put(698798718, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotation moves the first rotation chars to the end. With length 5, rotation 2 and
            // "abcde", copy[0..2) goes to decoded[3..5) and copy[2..5) to decoded[0..3), giving
            // "cdeab". A rotation larger than length makes arraycopy throw.
            if (rotation > 0) {
                text.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                System.arraycopy(copy, 0, decoded, length - text.rotation, text.rotation)
                System.arraycopy(copy, text.rotation, decoded, 0, length - text.rotation)
                val step = decodeCounter + 17
                decodeState = step % 128
                val stepParity = step % 2
            }
            // Reversal runs after rotation, so with both flags set "cdeab" becomes "baedc".
            // text.index is reset to 0 first, and again only the helper call advances it.
            if (reverse) {
                val reversed = CharArray(length)
                text.index = 0
                while (text.index < length) {
                    // The index length - i - 1 maps the first slot to the last; with length 5,
                    // slot 0 takes decoded[4].
                    reversed[text.index] = decoded[length - text.index - 1]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = text
                        args[0] = text
                        var method: Any? = DecoderRuntime.methodCache[698798718]
                        if (method == null) {
                            val cls = DecoderRuntime.resolveClass(
                                Color.green(0) + 44,
                                1270 - TextUtils.indexOf("", '0'),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), (zero.toInt() or 0xe).toShort(), zero.toInt(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            DecoderRuntime.methodCache.put(698798718, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                val step = decodeCounter + 3
                decodeState = step % 128
                val stepParity = step % 2
                decoded = reversed
            }
            val result = String(decoded)
            val step = decodeCounter + 61
            decodeState = step % 128
            val stepParity = step % 2
            // Callers read the String from out[0] and cast it back.
            out[0] = result
        }

        // Decodes a string two chars at a time against a substitution grid, then unmasks every char.
        private fun decodePairs(length: Int, source: String?, shift: Byte, out: Array<Any?>) {
            val unused = 2 % 2
            val chars: CharArray?
            if (source != null) {
                val counter = decodeCounter + 43
                decodeState = counter % 128
                val parity = counter % 2
                chars = source.toCharArray()
            } else {
                chars = null
            }
            // PairDecoderState holds the pair index, the two chars and their rows and columns. The
            // reflective helpers read and fill these fields, and the branches below use them.
            val state = PairDecoderState()
            var table = substitutionTable
            if (table != null) {
                val size = table.size
                val decodedTable = CharArray(size)
                // Every entry's code passes through the same one-argument helper used for
                // gridSeed, stored under key 2012443835 in the cache.
                for (index in 0 until size) {
                    val entry = table[index]
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(entry.code)
                        var method: Any? = DecoderRuntime.methodCache[2012443835]
                        if (method == null) {
                            val cls = DecoderRuntime.resolveClass(
                                29 - Drawable.resolveOpacity(0, 0),
                                Color.green(0) + 3000,
                                TextUtils.getOffsetAfter("", 0).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val second: Byte = zero
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), second.toShort(), second.toInt(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            DecoderRuntime.methodCache.put(2012443835, method)
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedTable[index] = value
                }
                val counter = decodeCounter + 97
                decodeState = counter % 128
                if (counter % 2 == 0) {
                    val junk = 3 % 4
                }
                // From here on, grid lookups read the mapped chars, not the raw entries.
                table = decodedTable
            }
            val gridSize: Char
            try {
                // gridSize is recomputed from gridSeed on every call. Its code is the grid width,
                // so a flat index is row * width + column.
                val args = arrayOf<Any?>(gridSeed.code)
                var method: Any? = DecoderRuntime.methodCache[2012443835]
                if (method == null) {
                    val cls = DecoderRuntime.resolveClass(
                        28 - TextUtils.lastIndexOf("", '0'),
                        3000 - (ViewConfiguration.getScrollBarSize() shr 8),
                        TypedValue.complexToFloat(0).compareTo(0.0f).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val second: Byte = zero
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero.toShort(), second.toShort(), second.toInt(), name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    DecoderRuntime.methodCache.put(2012443835, method)
                }
                gridSize = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(length)
            val evenLength: Int
            // With an odd length the last char has no partner and is only shifted back. For length
            // 7, pairs start at 0, 2 and 4, and char 6 is handled alone.
            if (length % 2 != 0) {
                evenLength = length - 1
                // Subtracting shift takes the char code down by that amount; a code of 80 with
                // shift 72 gives 8.
                result[evenLength] = (chars!![evenLength].code - shift).toChar()
            } else {
                evenLength = length
            }
            // An evenLength below 2 skips pair decoding, leaving at most the single tail char.
            if (evenLength > 1) {
                val step = decodeCounter + 11
                decodeState = step % 128
                val stepParity = step % 2
                state.index = 0
                while (state.index < evenLength) {
                    val counter = decodeCounter + 123
                    decodeState = counter % 128
                    run pair@{
                        if (counter % 2 == 0) {
                            state.first = chars!![state.index]
                            state.second = chars[state.index ushr 1]
                            // A pair of two equal chars skips the grid lookup: each char is just
                            // shifted back, and return@pair jumps to the index step.
                            if (state.first == state.second) {
                                result[state.index] = (state.first.code - shift).toChar()
                                result[state.index + 1] = (state.second.code - shift).toChar()
                                return@pair
                            }
                        } else {
                            state.first = chars!![state.index]
                            state.second = chars[state.index + 1]
                            if (state.first == state.second) {
                                result[state.index] = (state.first.code - shift).toChar()
                                result[state.index + 1] = (state.second.code - shift).toChar()
                                return@pair
                            }
                        }
                        val column: Int
                        try {
                            val args = arrayOf<Any?>(
                                state, state, gridSize.code, state, state, gridSize.code, state,
                                state, gridSize.code, state, state, gridSize.code, state
                            )
                            var method: Any? = DecoderRuntime.methodCache[-1628500186]
                            if (method == null) {
                                val cls = DecoderRuntime.resolveClass(
                                    30 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                                    3112 - TextUtils.lastIndexOf("", '0', 0),
                                    ((Process.myPid() shr 22) + 26766).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), (zero.toInt() or 0x38).toShort(), zero.toInt(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java
                                )
                                DecoderRuntime.methodCache.put(-1628500186, method)
                            }
                            // This helper receives the state and grid width and returns a column.
                            // Comparing it with state.secondColumn selects one of the three cases
                            // below.
                            column = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Matching column: the first index comes from another helper, and the
                        // second is computed directly.
                        if (column == state.secondColumn) {
                            val inner = decodeState + 87
                            decodeCounter = inner % 128
                            val innerParity = inner % 2
                            val firstIndex: Int
                            try {
                                val args = arrayOf<Any?>(
                                    state, state, gridSize.code, gridSize.code, state, state,
                                    gridSize.code, gridSize.code, state, gridSize.code, state
                                )
                                var method: Any? = DecoderRuntime.methodCache[649808315]
                                if (method == null) {
                                    val cls = DecoderRuntime.resolveClass(
                                        27 - (Process.myTid() shr 22),
                                        2633 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val second = (-cipherBytes!![3]).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(zero.toShort(), second.toShort(), zero.toInt(), name)
                                    method = cls.getMethod(
                                        name[0] as String,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    DecoderRuntime.methodCache.put(649808315, method)
                                }
                                firstIndex = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // The flat index is row times width plus column; with width 5, row 2
                            // and column 3 give 13.
                            val secondIndex = state.secondRow * gridSize.code + state.secondColumn
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table!![secondIndex]
                        } else if (state.firstRow == state.secondRow) {
                            state.firstColumn = (state.firstColumn + gridSize.code - 1) % gridSize.code
                            state.secondColumn = (state.secondColumn + gridSize.code - 1) % gridSize.code
                            val firstIndex = state.firstRow * gridSize.code + state.firstColumn
                            val secondIndex = state.secondRow * gridSize.code + state.secondColumn
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table!![secondIndex]
                        } else {
                            // Otherwise each char keeps its own row and takes the other char's
                            // column. For example, (1,2) and (3,4) become (1,4) and (3,2).
                            val firstIndex = state.firstRow * gridSize.code + state.secondColumn
                            val secondIndex = state.secondRow * gridSize.code + state.firstColumn
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table!![secondIndex]
                        }
                    }
                    // The index always advances by 2, including after the equal-pair shortcut.
                    state.index += 2
                }
            }
            // As the last step, every char is XORed with 0x359a, including the odd tail and
            // equal-pair chars. Applying the same XOR twice restores the input: 0x0001 becomes
            // 0x359b and then 0x0001 again.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        /**
         * Sets the table and the two seeds that decodePairs and decodeShifted read. The companion
         * init calls it before any decode.
         */
        private fun initTables() {
            substitutionTable = charArrayOf()
            gridSeed = '\ue9ab'
            mixSeed = -1870008636
        }

        // Builds the name of a reflective helper method from the cipher bytes.
        private fun decodeName(first: Short, second: Short, third: Int, out: Array<Any?>) {
            // Every call in this file passes first = 0, so scaled is 0, the buffer has one slot
            // and last is 0. The loop then writes value = 122 - second once and returns without
            // reading table.
            var index = 4 - third * 3
            val scaled = first * 4
            var value = 122 - second
            val table = cipherBytes
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            var position: Int
            if (table == null) {
                value += last
                index++
                position = 0
            } else {
                position = 0
            }
            while (true) {
                // The low 8 bits of value are stored, so any value outside -128..127 wraps.
                bytes[position] = value.toByte()
                val nextPosition = position + 1
                if (position == last) {
                    // The String(byte[], hibyte) constructor builds each char as (0 shl 8) or
                    // (byte and 0xff), so every byte becomes one char in the range 0..255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // When the name is longer than one byte, each further byte is the previous value
                // plus the next table byte, starting at index 4 - third * 3.
                value += table!![index]
                index++
                position = nextPosition
            }
        }

        /**
         * Must run before decodeName; cipherBytes is read only by decodeName and by one lookup
         * inside decodePairs.
         */
        private fun initCipherBytes() {
            cipherBytes = byteArrayOf()
            cipherSeed = 37
        }
    }
}
