/*
 * Declares a contract of four String getters and, next to it, a singleton whose static setup turns
 * encoded inputs into seven strings. Reading CaptureValues.checks initializes the SystemChecks
 * companion. That setup fills the byte table, sets the step counters and the XOR keys, then runs
 * decrypt seven times through a one-slot out array and interns each result into a private field.
 * decrypt walks the data characters and hands the per-character index and key steps to four
 * methods found by reflection. Their names are built by decodeName from the byte table and cached
 * under fixed ids. The counters, keys and table are shared companion state and must be set before
 * the first decrypt.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Contract with four String-returning members; its companion pairs constants with them and exposes
 * the shared SystemChecks singleton.
 */
interface CaptureValues {
    fun xValue(): String
    fun drawableState(): String
    fun displayHint(): String
    fun selfie(): String

    companion object {
        const val DISPLAY_HINT = ""
        const val DRAWABLE_STATE = ""
        const val OBB_DIR = ""
        const val SELFIE = ""
        const val CHILD_INDEX = ""
        const val MAX_EMS = ""
        const val X_VALUE = ""
        /**
         * Reading this property triggers the static initialization of SystemChecks, so every
         * decode in its init block runs on first access. Any exception there surfaces on the JVM
         * as a class-initialization error at that point.
         */
        val checks: SystemChecks = SystemChecks.instance
    }

    /**
     * The private constructor means the only instance is the one the companion creates after all
     * decodes have run.
     */
    class SystemChecks private constructor() {
        companion object {
            /**
             * In decrypt, longKey, intKey and charKey are each XORed with this mask before being
             * folded into an output character.
             */
            private const val KEY_MASK = -0x4caf86ae08760ea7L
            /**
             * decodeName reads this table as successive differences, and the reflective lookups
             * read its entry 3. initTable must run before either of them.
             */
            private var keyTable: ByteArray? = null
            private var unusedKey: Int = 0
            private var charKey: Char = '\u0000'
            private var intKey: Int = 0
            private var longKey: Long = 0L
            /**
             * Step counters updated modulo 128 in decrypt. flagB starts odd and each decrypt keeps
             * it odd: flagB+121 is even, so flagA becomes even, and even+89 mod 128 is odd. For
             * example, flagB=1 gives step 44, then flagA=122, then flagB=(122+89)%128=83.
             */
            private var flagA: Int = 0
            private var flagB: Int = 0
            /**
             * Written only at the end of init, where recreateCounter becomes (1+73)%128 = 74.
             */
            private var recreateCounter: Int = 0
            private var layoutCounter: Int = 0
            /**
             * Each of these fields holds one interned result from the init block and is written
             * once.
             */
            private var deleteDatabaseValue: String? = null
            private var obbDirValue: String? = null
            private var indexOfChildValue: String? = null
            private var selfieValue: String? = null
            private var drawableStateValue: String? = null
            private var displayHintValue: String? = null
            private var setYValue: String? = null
            val instance: SystemChecks

            init {
                // Order matters here. decrypt reads flagB and the three keys, and through
                // decodeName it reads keyTable, so all of them are set before the first decode.
                initTable()
                flagA = 0
                flagB = 1
                recreateCounter = 0
                layoutCounter = 1
                initKeys()

                // One-slot out parameter reused for every decode: decrypt writes its string to
                // os[0], and the caller casts and interns it.
                val os = arrayOfNulls<Any>(1)
                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                // The chained comparisons turn a platform value into its sign (-1, 0 or 1). That
                // sign becomes the offset added to the third key character.
                decrypt(
                    -320571819 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
                    "\u0000\u0000\u0000\u0000", "", "",
                    Gravity.getAbsoluteGravity(0, 0).toChar(),
                    os
                )
                deleteDatabaseValue = (os[0] as String).intern()

                os[0] = null

                val minVolume = AudioTrack.getMinVolume()
                decrypt(
                    if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1,
                    "\u0000\u0000\u0000\u0000", "", "",
                    ((ViewConfiguration.getPressedStateDuration() shr 16) + 48789).toChar(),
                    os
                )
                obbDirValue = (os[0] as String).intern()

                os[0] = null

                decrypt(
                    ViewConfiguration.getEdgeSlop() shr 16,
                    "\u0000\u0000\u0000\u0000", "", "",
                    (TextUtils.indexOf("", '0') + 52100).toChar(),
                    os
                )
                indexOfChildValue = (os[0] as String).intern()

                os[0] = null

                decrypt(
                    ViewConfiguration.getWindowTouchSlop() shr 8,
                    "\u0000\u0000\u0000\u0000", "", "",
                    (TextUtils.getTrimmedLength("") + 3894).toChar(),
                    os
                )
                selfieValue = (os[0] as String).intern()

                os[0] = null

                val length = PointF.length(0.0f, 0.0f)
                decrypt(
                    if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1,
                    "\u0000\u0000\u0000\u0000", "", "",
                    (TextUtils.lastIndexOf("", '0', 0) + 45419).toChar(),
                    os
                )
                drawableStateValue = (os[0] as String).intern()

                os[0] = null

                decrypt(
                    ViewConfiguration.getKeyRepeatDelay() shr 16,
                    "\u0000\u0000\u0000\u0000", "", "",
                    (TextUtils.getOffsetBefore("", 0) + 11084).toChar(),
                    os
                )
                displayHintValue = (os[0] as String).intern()

                os[0] = null

                val maxVolume = AudioTrack.getMaxVolume()
                decrypt(
                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1,
                    "\u0000\u0000\u0000\u0000", "", "",
                    (1659 - Color.alpha(0)).toChar(),
                    os
                )
                setYValue = (os[0] as String).intern()

                // Assigned only after all seven decodes return; if any decode throws, instance is
                // never set.
                instance = SystemChecks()
                val counterStep = layoutCounter + 73
                recreateCounter = counterStep % 128
                val counterParity = counterStep % 2
            }

            // Decodes an obfuscated string; the per-character steps are resolved reflectively and cached.
            private fun decrypt(offset: Int, keyText: String?, dataText: String?, seedText: String?, mask: Char, out: Array<Any?>) {
                val unusedParity = 2 % 2
                val seed: CharArray?
                if (seedText != null) {
                    val step = flagB + 43
                    flagA = step % 128
                    // Opaque branch: always fails when the counter parity is odd
                    if (step % 2 != 0) {
                        seedText.toCharArray()
                        throw NullPointerException()
                    }
                    seed = seedText.toCharArray()
                    // flagA advances a second time, and only this value feeds the data branch
                    // below.
                    val next = flagB + 121
                    flagA = next % 128
                    val nextParity = next % 2
                } else {
                    seed = null
                }
                val data: CharArray?
                if (dataText != null) {
                    // flagB is re-derived from the flagA just written, which chains the counters
                    // from one decrypt call to the next.
                    val step = flagA + 89
                    flagB = step % 128
                    val stepParity = step % 2
                    data = dataText.toCharArray()
                } else {
                    data = null
                }
                // The indexing below sets the preconditions. key needs at least three chars for
                // keyCopy[2], and seed needs at least one for seedCopy[0], or four once data
                // reaches four chars because of index % 4. A null seed, key or data fails at the
                // !! calls.
                val key: CharArray? = keyText?.toCharArray()
                val state = CipherState()
                val seedLength = seed!!.size
                // Working copies: seedCopy and keyCopy are rewritten inside the loop, while seed
                // and key are left as they were passed.
                val seedCopy = CharArray(seedLength)
                val keyLength = key!!.size
                val keyCopy = CharArray(keyLength)
                System.arraycopy(seed, 0, seedCopy, 0, seedLength)
                System.arraycopy(key, 0, keyCopy, 0, keyLength)
                // Only the first seed char takes the mask and only the third key char takes the
                // offset. Every other char starts as passed.
                seedCopy[0] = (seedCopy[0].code xor mask.code).toChar()
                keyCopy[2] = (keyCopy[2].code + offset).toChar()
                val dataLength = data!!.size
                val result = CharArray(dataLength)
                state.index = 0
                // The loop produces one output char per data char. state.index is the cursor, and
                // state is also handed to each reflected method.
                while (state.index < dataLength) {
                    val firstIndex = try {
                        val args = arrayOf<Any?>(state)
                        // Each method is resolved once per id. The first use loads the owner
                        // class, builds the name with decodeName and stores the Method under this
                        // id, and later iterations and later decrypt calls reuse it.
                        var method = ReflectionCache.methods.get(1701627852)
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val owner = ReflectionCache.loadClass(
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 26,
                                View.combineMeasuredStates(0, 0) + 2012,
                                ((ViewConfiguration.getLongPressTimeout() shr 16) + 33769).toChar()
                            ) as Class<*>
                            val table = keyTable!!
                            val tableLength = table.size.toByte()
                            val marker = table[3]
                            val name = arrayOfNulls<Any>(1)
                            // The table length and entry 3 choose where decodeName starts reading
                            // and how many characters it builds.
                            decodeName(tableLength.toInt(), (tableLength - 5).toByte().toInt(), marker.toShort(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java)
                            ReflectionCache.methods.put(1701627852, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (th: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target. Rethrowing the
                        // cause shows the caller the original exception, and the throwable itself
                        // is thrown when it has no cause.
                        throw th.cause ?: th
                    }
                    val secondIndex = try {
                        val args = arrayOf<Any?>(state)
                        var method = ReflectionCache.methods.get(1686150497)
                        if (method == null) {
                            val first = 54 - TextUtils.indexOf("", '0', 0, 0)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val owner = ReflectionCache.loadClass(
                                first,
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1091,
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                            ) as Class<*>
                            val marker = keyTable!![3]
                            val name = arrayOfNulls<Any>(1)
                            decodeName(marker.toInt(), (marker - 1).toByte().toInt(), marker.toShort(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java)
                            ReflectionCache.methods.put(1686150497, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    // The seed char at index mod 4 is multiplied by 32718 and passed, with the key
                    // char at firstIndex, to the third method. Its return value is discarded, so
                    // this call matters only through any change it makes to state.
                    val scaledSeed = seedCopy[state.index % 4].code * 32718
                    val keyChar = keyCopy[firstIndex]
                    try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = keyChar.code
                        args[1] = scaledSeed
                        args[0] = state
                        var method = ReflectionCache.methods.get(1798546916)
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val owner = ReflectionCache.loadClass(
                                29 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                ExpandableListView.getPackedPositionChild(0L) + 2523,
                                (5643 - TextUtils.getOffsetAfter("", 0)).toChar()
                            ) as Class<*>
                            val base: Byte = 3
                            val marker = keyTable!![3]
                            val name = arrayOfNulls<Any>(1)
                            decodeName(base.toInt(), (base - 4).toByte().toInt(), marker.toShort(), name)
                            method = owner.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(1798546916, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    // Unlike the first scaling, this uses the seed char at secondIndex but still
                    // takes the key char at firstIndex.
                    val scaledSecond = seedCopy[secondIndex].code * 32718
                    val secondKeyChar = keyCopy[firstIndex]
                    val replacement = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = secondKeyChar.code
                        args[0] = scaledSecond
                        var method = ReflectionCache.methods.get(44862285)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                27 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                TextUtils.getCapsMode("", 0, 0) + 2440,
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                            ) as Class<*>
                            val base: Byte = 2
                            val marker = keyTable!![3]
                            val name = arrayOfNulls<Any>(1)
                            decodeName(base.toInt(), (base - 3).toByte().toInt(), marker.toShort(), name)
                            method = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(44862285, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    // Each step rewrites one key slot and one seed slot at secondIndex, so later
                    // characters depend on earlier ones and must be produced in order.
                    keyCopy[secondIndex] = replacement
                    seedCopy[secondIndex] = state.current
                    val position = state.index
                    val dataChar = data[state.index]
                    // The output char is the updated seed char XOR the data char XOR the three
                    // keys, each XORed with KEY_MASK. intKey and charKey pass through toInt, and
                    // charKey also through toChar, so only their low 32 or 16 bits count. The
                    // final toInt().toChar() keeps just the low 16 bits of the whole XOR.
                    val mixed = (seedCopy[secondIndex].code xor dataChar.code).toLong() xor (longKey xor KEY_MASK)
                    result[position] = ((intKey.toLong() xor KEY_MASK).toInt().toLong() xor mixed xor
                            (charKey.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                    state.index++
                }
                // out[0] is written only after every character is produced, so an exception
                // partway leaves it untouched.
                out[0] = String(result)
            }

            internal fun initKeys() {
                // Seeds the three keys that decrypt folds into every output char; the init block
                // calls it before the first decrypt.
                charKey = '\u6757'
                intKey = -141954727
                longKey = -5525783349831274151L
            }

            // Builds a method name from the byte table; each byte maps to one char (high byte zero).
            private fun decodeName(base: Int, start: Int, count: Short, out: Array<Any?>) {
                val table = keyTable
                // count sets the length: the array holds 1 - 3*count bytes, so count must be zero
                // or negative. For example, count = -1 gives scaled = -3, four bytes and last = 3.
                val scaled = count * 3
                var position = start + 4
                // The first byte is 116 - base, and each later byte is the previous value minus
                // the next table entry, read from table[start + 5] onward. With count = -1 the
                // entries read are start+5 to start+7.
                var value = 116 - base
                val bytes = ByteArray(1 - scaled)
                val last = 0 - scaled
                var index = -1
                if (table == null) {
                    value += -last
                }
                // The loop writes indexes 0 through last inclusive. toByte keeps only the low 8
                // bits of the running value, so the subtraction wraps modulo 256.
                while (true) {
                    index++
                    bytes[index] = value.toByte()
                    if (index == last) {
                        out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                        return
                    }
                    position++
                    value += -table!![position]
                }
            }

            internal fun initTable() {
                // Sets the table that decodeName and the reflective lookups read; the init block
                // calls this first.
                keyTable = byteArrayOf()
                unusedKey = 61
            }
        }
    }
}
