/*
 * Supplies the CaptureDependency instance as a zero-argument function object. invoke delegates to
 * contentInsets, which asks ServiceLocator for a registered CaptureDependency and returns it. When
 * none is registered, contentInsets builds an error message from the type's simple name plus a
 * suffix produced by decode, then throws NotImplementedError. decode rebuilds that suffix with a
 * pair-substitution grid whose helper methods are loaded by ReflectiveLoader and memoized in its
 * methodCache, with decodeName supplying the method names. The init block must run initNames and
 * initCipher before any decode, because decode and decodeName read the arrays they set.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Being an object, every counter and table below is shared by all callers, and none of the updates
 * is synchronized.
 */
internal object ContentInsetsProvider : Lambda<CaptureDependency>(0), () -> CaptureDependency {

    /**
     * Byte deltas that decodeName adds up to build method names; set by initNames.
     */
    private var nameBytes: ByteArray? = null
    private var nameSeed = 0
    /**
     * The substitution grid and its encoded side length; decode passes both through a reflective
     * helper before use, so neither is used as stored.
     */
    private var cipherTable: CharArray? = null
    private var gridSize = '\u0000'
    /**
     * These counters are rolled forward by fixed steps modulo 128, and their parity chooses
     * between branches.
     */
    private var decodeCounter = 0
    private var decodeSeed = 0
    private var branchCounter = 0
    private var branchSeed = 0

    init {
        initNames()
        decodeCounter = 0
        decodeSeed = 1
        branchCounter = 0
        branchSeed = 1
        initCipher()
        // With branchSeed 1, step is 108, so branchCounter becomes 108 and the even branch is
        // taken.
        val step = branchSeed + 107
        branchCounter = step % 128
        if (step % 2 != 0) {
            76 / 0
        }
    }

    override fun invoke(): CaptureDependency {
        2 % 2
        val step = branchCounter + 105
        branchSeed = step % 128
        if (step % 2 == 0) {
            contentInsets()
            throw NullPointerException()
        }
        // The result of contentInsets is returned unchanged; the counter update after it does not
        // affect it.
        val insets = contentInsets()
        val next = branchSeed + 97
        branchCounter = next % 128
        next % 2
        return insets
    }

    fun contentInsets(): CaptureDependency {
        2 % 2
        val step = branchCounter + 1
        branchSeed = step % 128
        step % 2
        // A registered instance wins; the cast only narrows the type the locator returns.
        val resolved = ServiceLocator.resolve(CaptureDependency::class)
        if (resolved != null) {
            var seed = branchSeed
            val next = seed + 35
            branchCounter = next % 128
            next % 2
            val insets = resolved as CaptureDependency
            seed += 55
            branchCounter = seed % 128
            seed % 2
            return insets
        }
        // Fallback path: nothing is registered, so the failure message names the missing type.
        val simpleName = CaptureDependency::class.simpleName
        val minVolume = AudioTrack.getMinVolume()
        // The sign of the minimum volume is -1, 0 or 1, so the suffix length is 29, 28 or 27;
        // Android reports a minimum of 0.0, giving 28.
        val length = 28 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        // The key is 35 less the upper 16 bits of the largest key code, so it is 35 whenever that
        // code fits in 16 bits.
        val key = (35 - (KeyEvent.getMaxKeyCode() shr 16)).toByte()
        val out = arrayOfNulls<Any>(1)
        // decode writes its result into out[0]; intern then returns the canonical instance of that
        // string.
        decode(length, "", key, out)
        val message = simpleName + (out[0] as String).intern()
        throw NotImplementedError(message)
    }

    // Decodes an obfuscated string with a pair-substitution table whose helpers are looked up reflectively.
    private fun decode(length: Int, encoded: String?, key: Byte, out: Array<Any?>) {
        2 % 2
        val entry = decodeCounter + 55
        decodeSeed = entry % 128
        if (entry % 2 == 0) {
            throw NullPointerException()
        }
        // input is null when encoded is null; the later non-null reads then throw
        // NullPointerException once length is above zero.
        val input = encoded?.toCharArray()
        val state = CipherState()
        var table = cipherTable
        if (table != null) {
            val step = decodeSeed + 59
            decodeCounter = step % 128
            val size: Int
            val translated: CharArray
            if (step % 2 != 0) {
                size = table.size
                translated = CharArray(size)
            } else {
                size = table.size
                translated = CharArray(size)
            }
            // Each grid cell is mapped through the same one-argument reflective helper, so the
            // stored table is never used as is.
            for (position in 0 until size) {
                val original = table[position]
                val mapped: Char = try {
                    val args = arrayOf<Any?>(original.code)
                    // The lookup is memoized under a fixed integer key. The first call loads the
                    // class and resolves the method name through decodeName, and later calls reuse
                    // the cached Method.
                    var method = ReflectiveLoader.methodCache.get(2012443835)
                    if (method == null) {
                        val cls = ReflectiveLoader.loadClass(
                            Process.getGidForName("") + 30,
                            2999 - KeyEvent.getModifierMetaStateMask().toByte(),
                            Color.alpha(0).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.java)
                        ReflectiveLoader.methodCache.put(2012443835, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflective calls wrap failures in InvocationTargetException, so the cause is
                    // rethrown to surface the helper's own exception.
                    throw e.cause ?: e
                }
                translated[position] = mapped
            }
            table = translated
        }
        val rawSize = gridSize
        // The stored grid size goes through the same helper to get the side length used as
        // dimension below.
        val dimension: Char = try {
            val args = arrayOf<Any?>(rawSize.code)
            var method = ReflectiveLoader.methodCache.get(2012443835)
            if (method == null) {
                val cls = ReflectiveLoader.loadClass(
                    TextUtils.indexOf("", '0', 0) + 30,
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 3000,
                    (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, nameOut)
                method = cls.getMethod(nameOut[0] as String, Int::class.java)
                ReflectiveLoader.methodCache.put(2012443835, method)
            }
            (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val output = CharArray(length)
        val evenLength: Int
        // An odd length leaves one unpaired final character, which is shifted back by key alone;
        // for example, length 27 decodes index 26 that way and pairs indices 0 to 25.
        if (length % 2 != 0) {
            evenLength = length - 1
            output[evenLength] = (input!![evenLength].code - key).toChar()
        } else {
            evenLength = length
        }
        if (evenLength > 1) {
            state.index = 0
            while (state.index < evenLength) {
                state.firstChar = input!![state.index]
                state.secondChar = input[state.index + 1]
                // Identical pairs bypass the grid, and each character is shifted back by key.
                if (state.firstChar == state.secondChar) {
                    output[state.index] = (state.firstChar.code - key).toChar()
                    output[state.index + 1] = (state.secondChar.code - key).toChar()
                    val step = decodeCounter + 111
                    decodeSeed = step % 128
                    step % 2
                } else {
                    // The helper gets state and dimension in a fixed interleaved order that
                    // matches the parameter list resolved below; the branches after it read row
                    // and column fields from state, which this call receives.
                    val pairCode: Int = try {
                        val args = arrayOfNulls<Any>(13)
                        args[12] = state
                        args[11] = dimension.code
                        args[10] = state
                        args[9] = state
                        args[8] = dimension.code
                        args[7] = state
                        args[6] = state
                        args[5] = dimension.code
                        args[4] = state
                        args[3] = state
                        args[2] = dimension.code
                        args[1] = state
                        args[0] = state
                        var method = ReflectiveLoader.methodCache.get(-1628500186)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val cls = ReflectiveLoader.loadClass(
                                30 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                Color.rgb(0, 0, 0) + 16780329,
                                (26765 - MotionEvent.axisFromString("")).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(56, 0, 0, nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String, Any::class.java, Any::class.java, Int::class.java,
                                Any::class.java, Any::class.java, Int::class.java, Any::class.java, Any::class.java,
                                Int::class.java, Any::class.java, Any::class.java, Int::class.java, Any::class.java
                            )
                            ReflectiveLoader.methodCache.put(-1628500186, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Comparing the helper's result with secondColumn picks the case. On a match,
                    // a second helper supplies the first grid index, while the second index comes
                    // from row times dimension plus column.
                    if (pairCode == state.secondColumn) {
                        val firstIndex: Int = try {
                            val args = arrayOfNulls<Any>(11)
                            args[10] = state
                            args[9] = dimension.code
                            args[8] = state
                            args[7] = dimension.code
                            args[6] = dimension.code
                            args[5] = state
                            args[4] = state
                            args[3] = dimension.code
                            args[2] = dimension.code
                            args[1] = state
                            args[0] = state
                            var method = ReflectiveLoader.methodCache.get(649808315)
                            if (method == null) {
                                val classId = ExpandableListView.getPackedPositionGroup(0L) + 27
                                val classOffset = TextUtils.getCapsMode("", 0, 0) + 2633
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val cls = ReflectiveLoader.loadClass(
                                    classId, classOffset,
                                    (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(51, 0, 0, nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String, Any::class.java, Any::class.java, Int::class.java,
                                    Int::class.java, Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                    Any::class.java, Int::class.java, Any::class.java
                                )
                                ReflectiveLoader.methodCache.put(649808315, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondRow * dimension.code + state.secondColumn
                        output[state.index] = table!![firstIndex]
                        output[state.index + 1] = table[secondIndex]
                    } else if (state.firstRow == state.secondRow) {
                        // Same row: both columns move one cell left with wraparound; for example,
                        // with dimension 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                        state.firstColumn = (state.firstColumn + dimension.code - 1) % dimension.code
                        state.secondColumn = (state.secondColumn + dimension.code - 1) % dimension.code
                        val firstIndex = state.firstRow * dimension.code + state.firstColumn
                        val secondIndex = state.secondRow * dimension.code + state.secondColumn
                        output[state.index] = table!![firstIndex]
                        output[state.index + 1] = table[secondIndex]
                    } else {
                        // Different rows and columns: each character takes the other's column in
                        // its own row, the opposite corners of the rectangle they span.
                        val firstIndex = state.firstRow * dimension.code + state.secondColumn
                        val secondIndex = state.secondRow * dimension.code + state.firstColumn
                        output[state.index] = table!![firstIndex]
                        output[state.index + 1] = table[secondIndex]
                    }
                }
                // Advancing by two keeps the loop on pair boundaries, and evenLength guarantees
                // that index + 1 stays in range.
                state.index += 2
            }
        }
        // A final XOR with a fixed mask is applied to every output character, including the
        // unpaired one.
        for (position in 0 until length) {
            val step = decodeCounter + 89
            decodeSeed = step % 128
            step % 2
            output[position] = (output[position].code xor 0x359a).toChar()
        }
        out[0] = String(output)
    }

    /**
     * Sets the grid and its encoded side length; it must run before decode, which reads both.
     */
    fun initCipher() {
        cipherTable = charArrayOf()
        gridSize = '\ue9a7'
    }

    private fun decodeName(offset: Short, count: Int, start: Byte, out: Array<Any?>) {
        // position starts at 3 - 2 * start and is incremented before each read, so the first delta
        // comes from index 4 - 2 * start.
        var position = 3 - start * 2
        val source = nameBytes
        // The result holds count * 3 + 1 bytes. The first byte is 122 - offset, and each later one
        // adds the next delta from nameBytes. With count 0, as in every call here, the loop stores
        // one byte and returns before reading nameBytes.
        val last = count * 3
        var value = 122 - offset
        val result = ByteArray(last + 1)
        var index: Int
        if (source == null) {
            // Without nameBytes, the starting value is raised by position.
            value += position
            index = 0
        } else {
            index = 0
        }
        while (true) {
            result[index] = value.toByte()
            if (index == last) {
                // This String constructor uses 0 as the high byte of each char, so each byte maps
                // to one char from 0 to 255.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            position++
            val delta = source!![position]
            index++
            value += delta
        }
    }

    /**
     * Must run before decodeName reads nameBytes; the init block calls it first.
     */
    fun initNames() {
        nameBytes = byteArrayOf()
        nameSeed = 104
    }
}
