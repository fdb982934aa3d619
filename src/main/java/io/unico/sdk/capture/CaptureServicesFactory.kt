/*
 * Builds a CaptureServices from four services fetched from ServiceLocator, in a fixed order:
 * UserService, StateStore, SearchService, HintStore. If any lookup returns null, create stops and
 * throws NotImplementedError whose message is the type's simple name plus text produced by
 * decryptString. decryptString and buildString both read state that the init block fills in
 * (decodeKey, hintChars, fallbackChar). The four branch counters are mutable fields shared by
 * every call, with no locking.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Builds a [CaptureServices] instance from the services registered in [ServiceLocator].
 */
internal object CaptureServicesFactory : () -> CaptureServices {

    /**
     * Byte offsets that buildString adds one after another; initKey sets it during init, before
     * any decoding can run.
     */
    private var decodeKey: ByteArray? = null
    private var methodNameBase: Int = 0
    /**
     * Alphabet that decryptString maps through the cached reflective method and then indexes as a
     * grid of rows, each width characters long.
     */
    private var hintChars: CharArray? = null
    private var fallbackChar: Char = '\u0000'

    // Branch counters used by the string decoder and by invoke()
    private var decodeBranchA: Int = 0
    private var decodeBranchB: Int = 1
    private var invokeBranchA: Int = 0
    private var invokeBranchB: Int = 1

    /**
     * initKey must run before initHints and before any decode, because buildString reads
     * decodeKey. The counter starts at 0, so step is 13, which is odd, and the branch below is
     * skipped on first load.
     */
    init {
        initKey()
        initHints()
        val step = invokeBranchA + 13
        invokeBranchB = step % 128
        if (step % 2 == 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 87 / 0
        }
    }

    /**
     * Lets the object be used as a () -> CaptureServices supplier. Both counters start even (0 +
     * 56 = 56, then 56 + 56 = 112 mod 128), so exit stays even on every call and the result of
     * create is returned.
     */
    override fun invoke(): CaptureServices {
        val entry = invokeBranchA + 13
        invokeBranchB = entry % 128
        val services = create()
        val exit = invokeBranchB + 43
        invokeBranchA = exit % 128
        if (exit % 2 != 0) {
            throw NullPointerException()
        }
        return services
    }

    /**
     * Each lookup result is null-checked before its cast. The first missing service ends the
     * method, so an absent UserService hides any later absence. No partial CaptureServices is ever
     * built.
     */
    fun create(): CaptureServices {
        val foundUserService = ServiceLocator.lookup(UserService::class)
        if (foundUserService == null) {
            val simpleName = UserService::class.simpleName
            val out = arrayOfNulls<Any>(1)
            // The length, phase and output slot passed here come from platform calls on fixed or
            // empty inputs, and the decoded text lands in out[0].
            decryptString(
                28 - (Process.myPid() shr 22),
                "",
                (98 - ((Process.getThreadPriority(0) + 20) shr 6)).toByte(),
                out
            )
            // simpleName is nullable, and Kotlin's String?.plus turns null into the text "null".
            // The decoded suffix is interned before it is appended.
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        val userService = foundUserService as UserService

        val foundStateStore = ServiceLocator.lookup(StateStore::class)
        if (foundStateStore == null) {
            val simpleName = StateStore::class.simpleName
            val out = arrayOfNulls<Any>(1)
            decryptString(
                28 - View.resolveSize(0, 0),
                "",
                (TextUtils.indexOf("", '0') + 99).toByte(),
                out
            )
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        val stateStore = foundStateStore as StateStore

        val foundSearchService = ServiceLocator.lookup(SearchService::class)
        if (foundSearchService == null) {
            val simpleName = SearchService::class.simpleName
            val out = arrayOfNulls<Any>(1)
            decryptString(
                28 - KeyEvent.keyCodeFromString(""),
                "",
                (97 - TextUtils.lastIndexOf("", '0', 0)).toByte(),
                out
            )
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        val searchService = foundSearchService as SearchService

        val foundHintStore = ServiceLocator.lookup(HintStore::class)
        if (foundHintStore == null) {
            val simpleName = HintStore::class.simpleName
            val out = arrayOfNulls<Any>(1)
            decryptString(
                27 - TextUtils.indexOf("", '0'),
                "",
                (97 - TextUtils.indexOf("", '0', 0, 0)).toByte(),
                out
            )
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        val hintStore = foundHintStore as HintStore

        // The constructor receives the four services in the same order they were resolved.
        return CaptureServices(
            userService,
            stateStore,
            searchService,
            hintStore,
        )
    }

    /**
     * Decodes len characters of encoded into out[0] as a String. Characters come in pairs. Equal
     * pairs are shifted back by phase; other pairs are replaced from positions in the alphabet
     * grid. An odd final character is shifted back by phase, and every result character is then
     * XORed with a constant.
     */
    private fun decryptString(len: Int, encoded: String?, phase: Byte, out: Array<Any?>) {
        val entry = decodeBranchA + 91
        decodeBranchB = entry % 128
        if (entry % 2 == 0) {
            throw NullPointerException()
        }
        val chars = encoded?.toCharArray()
        val state = DecryptState()
        var alphabet = hintChars

        // Map every alphabet character through the reflective char transform
        if (alphabet != null) {
            // Builds a new array so that hintChars itself is never modified; only the local
            // alphabet points at the mapped copy.
            val length = alphabet.size
            val mapped = CharArray(length)
            for (index in 0 until length) {
                val step = decodeBranchA + 47
                decodeBranchB = step % 128
                val current = alphabet[index]
                val mappedChar = try {
                    // The Method is resolved reflectively once, stored in MethodCache under this
                    // integer id, and reused by later iterations and calls.
                    var method: Any? = MethodCache.methods.get(2012443835)
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            TextUtils.indexOf("", '0') + 30,
                            (KeyEvent.getMaxKeyCode() shr 16) + 3000,
                            Color.alpha(0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildString(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        MethodCache.methods.put(2012443835, method)
                    }
                    (method as Method).invoke(null, current.code) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps the InvocationTargetException that
                    // Method.invoke wraps around the target's own exception.
                    throw e.cause ?: e
                }
                mapped[index] = mappedChar
            }
            alphabet = mapped
        }

        // Row length of the grid, obtained by passing fallbackChar through the same cached method.
        // This uses the same id as the alphabet mapping, so the cache is usually already filled by
        // that point.
        val width = try {
            var method: Any? = MethodCache.methods.get(2012443835)
            if (method == null) {
                val owner = MethodCache.loadClass(
                    28 - TextUtils.lastIndexOf("", '0', 0),
                    3000 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    KeyEvent.getDeadChar(0, 0).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                buildString(0, 0, 0, name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                MethodCache.methods.put(2012443835, method)
            }
            (method as Method).invoke(null, fallbackChar.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Odd lengths keep the last character outside the pairs. For example, len 27 gives pairLen
        // 26, and result[26] is chars[26] minus phase.
        val result = CharArray(len)
        val pairLen: Int
        if (len % 2 != 0) {
            pairLen = len - 1
            result[pairLen] = (chars!![pairLen].code - phase).toChar()
        } else {
            pairLen = len
        }

        // Decode the input two characters at a time
        if (pairLen > 1) {
            state.pairIndex = 0
            while (state.pairIndex < pairLen) {
                state.firstChar = chars!![state.pairIndex]
                state.secondChar = chars[state.pairIndex + 1]
                // Two identical characters cannot be told apart in the grid, so each one is simply
                // shifted back by phase.
                if (state.firstChar == state.secondChar) {
                    result[state.pairIndex] = (state.firstChar.code - phase).toChar()
                    result[state.pairIndex + 1] = (state.secondChar.code - phase).toChar()
                    val step = decodeBranchB + 109
                    decodeBranchA = step % 128
                } else {
                    // The reflective call receives the shared state and the width, and its Int
                    // result is compared with state.colB. The rowA, colA and rowB fields read
                    // below are also expected to be set through this state object.
                    val position = try {
                        val args = arrayOf<Any?>(
                            state, state, width.code, state, state, width.code, state,
                            state, width.code, state, state, width.code, state
                        )
                        var method: Any? = MethodCache.methods.get(-1628500186)
                        if (method == null) {
                            val classId = 29 - View.combineMeasuredStates(0, 0)
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val owner = MethodCache.loadClass(
                                classId,
                                3114 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1),
                                (View.MeasureSpec.makeMeasureSpec(0, 0) + 26766).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildString(0, 0x38, 0, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java
                            )
                            MethodCache.methods.put(-1628500186, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // In this case only the first index comes from a second reflective call; the
                    // second index is computed directly as rowB * width + colB.
                    if (position == state.colB) {
                        val step = decodeBranchA + 107
                        decodeBranchB = step % 128
                        val firstIndex = try {
                            val args = arrayOf<Any?>(
                                state, state, width.code, width.code, state, state,
                                width.code, width.code, state, width.code, state
                            )
                            var method: Any? = MethodCache.methods.get(649808315)
                            if (method == null) {
                                val owner = MethodCache.loadClass(
                                    MotionEvent.axisFromString("") + 28,
                                    2632 - TextUtils.lastIndexOf("", '0', 0, 0),
                                    TextUtils.getTrimmedLength("").toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                buildString(0, 0x33, 0, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                )
                                MethodCache.methods.put(649808315, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Grid positions flatten as row * width + col. For example, row 2, col 3,
                        // width 5 gives index 13.
                        val secondIndex = state.rowB * width.code + state.colB
                        result[state.pairIndex] = alphabet!![firstIndex]
                        result[state.pairIndex + 1] = alphabet[secondIndex]
                    } else if (state.rowA == state.rowB) {
                        val step = decodeBranchA + 39
                        decodeBranchB = step % 128
                        // In the same row, both columns move one place left and wrap around. With
                        // width 5, col 0 becomes (0 + 5 - 1) % 5 = 4.
                        state.colA = (state.colA + width.code - 1) % width.code
                        state.colB = (state.colB + width.code - 1) % width.code
                        val firstIndex = state.rowA * width.code + state.colA
                        val secondIndex = state.rowB * width.code + state.colB
                        result[state.pairIndex] = alphabet!![firstIndex]
                        result[state.pairIndex + 1] = alphabet[secondIndex]
                    } else {
                        // When rows differ, the two characters swap columns and each keeps its own
                        // row.
                        val firstIndex = state.rowA * width.code + state.colB
                        val secondIndex = state.rowB * width.code + state.colA
                        result[state.pairIndex] = alphabet!![firstIndex]
                        result[state.pairIndex + 1] = alphabet[secondIndex]
                    }
                }
                state.pairIndex += 2
            }
        }

        // The XOR is applied to every position, including the odd tail and the phase-shifted
        // pairs.
        for (x in 0 until len) {
            result[x] = (result[x].code xor 0x359a).toChar()
        }
        out[0] = String(result)
    }

    /**
     * Must run before decryptString, which reads both hintChars and fallbackChar.
     */
    private fun initHints() {
        hintChars = CharArray(0)
        fallbackChar = '\uE9A4'
    }

    /**
     * Writes len * 3 + 1 bytes and decodes them as ISO-8859-1 into out[0]. The first byte is 122 -
     * seed, and each later byte adds the next decodeKey entry to the running value. With len 0,
     * only that first byte is written.
     */
    private fun buildString(len: Int, seed: Int, phase: Short, out: Array<Any?>) {
        // With phase 0, reading starts at key index 4.
        var keyIndex = 4 - phase * 3
        val key = decodeKey
        var value = 122 - seed
        val last = len * 3
        val result = ByteArray(last + 1)
        var i: Int
        // With no key, the starting index is added to the first value and the index moves forward
        // one place.
        if (key == null) {
            value = keyIndex + value
            keyIndex++
            i = 0
        } else {
            i = 0
        }
        // The exit check comes before the key read, so the last byte never reads past the current
        // key index.
        while (true) {
            result[i] = value.toByte()
            if (i == last) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            i++
            value += key!![keyIndex]
            keyIndex++
        }
    }

    /**
     * Runs first in init. methodNameBase is set here alongside the key.
     */
    private fun initKey() {
        decodeKey = ByteArray(0)
        methodNameBase = 88
    }
}
