/*
 * Supplies an ActivityProvider on demand. Invoking the object asks ServiceRegistry for an
 * ActivityProviderDependency and wraps it in DefaultActivityProvider. When nothing is registered,
 * it throws NotImplementedError, and the message text comes from decodeString. decodeString maps
 * the table and tableKey through a method found by reflection and cached in
 * ReflectionCache.methodCache. It then rebuilds the text two characters at a time, choosing a rule
 * by comparing rows and columns held in a PairCipherState, and finally masks every character. The
 * init block must fill keyBytes and table before any of this runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Callers use this object as a no-argument function, and every call shares the private fields
 * below, because they belong to the single object instance.
 */
internal object ActivityLookupLambda : () -> ActivityProvider {

    /**
     * Read only by decodeName and set once by initKeys. When it is null, decodeName still writes
     * the first byte but cannot go past it.
     */
    private var keyBytes: ByteArray? = null

    private var keySeed: Int = 0

    /**
     * Grid used by decodeString, addressed as row * gridKey + column. decodeString maps a local
     * copy through the reflected method, so this array itself is never rewritten there.
     */
    private var table: CharArray? = null

    /**
     * Passed through the same reflected char mapping as the table cells. The result, gridKey, is
     * the row width in every index formula of decodeString.
     */
    private var tableKey: Char = '\u0000'

    /**
     * slotA and slotB are rewritten on every decodeString pass. Only their parity is used, for
     * example to pick index 0 or 1 as the start of the grid copy.
     */
    private var slotA: Int = 0

    private var slotB: Int = 1

    /**
     * stateIndex is written by init and invoke. stateStep is only read in this object, so it keeps
     * the value 1.
     */
    private var stateIndex: Int = 0

    private var stateStep: Int = 1

    /**
     * initKeys and initTable must run before the counter update, so that any later decode finds
     * keyBytes and table set. Here 1 + 67 = 68, so stateIndex becomes 68.
     */
    init {
        initKeys()
        initTable()
        val counter = stateStep + 67
        stateIndex = counter % 128
        val parity = counter % 2
    }

    /**
     * stateStep never changes from 1, so checkCounter is 1 + 97 = 98. That is even, so the
     * NullPointerException branch is not taken and the provider is returned.
     */
    override fun invoke(): ActivityProvider {
        val unused = 2 % 2
        val counter = stateStep + 65
        stateIndex = counter % 128
        val parity = counter % 2
        val activity = resolveActivity()
        val checkCounter = stateStep + 97
        stateIndex = checkCounter % 128
        if (checkCounter % 2 != 0) {
            throw NullPointerException()
        }
        return activity
    }

    // Wraps the registered dependency, or fails when none has been registered.
    fun resolveActivity(): ActivityProvider {
        // The cast below relies on the registry handing back the instance stored for this class
        // key.
        val binding = ServiceRegistry.getService(ActivityProviderDependency::class)
        if (binding != null) {
            return DefaultActivityProvider(binding as ActivityProviderDependency)
        }
        val simpleName = ActivityProviderDependency::class.simpleName
        // The length and shift given to decodeString are computed from ViewConfiguration values,
        // not written as literals.
        val length = (ViewConfiguration.getTapTimeout() shr 16) + 28
        val shift = (127 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toByte()
        val messageOut = arrayOfNulls<Any>(1)
        decodeString(length, "", shift, messageOut)
        // The message is the dependency's simple name followed by the text produced by
        // decodeString, interned before it is concatenated.
        throw NotImplementedError(simpleName + (messageOut[0] as String).intern())
    }

    // Decodes an obfuscated string with a pair substitution over the lookup table,
    // then removes the fixed character mask.
    @JvmStatic
    private fun decodeString(length: Int, encoded: String?, shift: Byte, out: Array<Any?>) {
        val unused = 2 % 2
        val chars: CharArray?
        if (encoded != null) {
            chars = encoded.toCharArray()
            val counter = slotA + 23
            slotB = counter % 128
            val parity = counter % 2
        } else {
            chars = null
        }
        // A single state object holds the current pair's index, characters, rows and columns. It
        // is passed by reference to the reflected helpers.
        val state = PairCipherState()
        var grid = table
        if (grid != null) {
            val counter = slotB + 13
            slotA = counter % 128
            // Each cell is converted through the reflected char mapping into plainGrid, which then
            // replaces grid for the rest of this call only.
            val size = grid.size
            val plainGrid = CharArray(size)
            var pos = if (counter % 2 != 0) 1 else 0
            while (pos < size) {
                val cell = grid[pos]
                val plainCell: Char = try {
                    val args = arrayOf<Any?>(cell.code)
                    // The method is resolved once under this cache key and then reused. The
                    // tableKey conversion below uses the same key, so it gets the same method.
                    var method = ReflectionCache.methodCache.get(2012443835)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            29 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            3000 - View.resolveSize(0, 0),
                            (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                        ) as Class<*>
                        val zero = 0.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        // With half set to 0, decodeName builds a one-byte buffer, so the method
                        // name here never reads keyBytes.
                        decodeName(56.toByte(), zero.toShort(), (zero - 1).toByte().toInt(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(2012443835, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures of the invoked method. Rethrowing the cause lets
                    // callers see the original exception.
                    throw e.cause ?: e
                }
                plainGrid[pos] = plainCell
                pos++
            }
            val endCounter = slotB + 39
            slotA = endCounter % 128
            val endParity = endCounter % 2
            grid = plainGrid
        }
        val gridKey: Char = try {
            val args = arrayOf<Any?>(tableKey.code)
            var method = ReflectionCache.methodCache.get(2012443835)
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    29 - TextUtils.getCapsMode("", 0, 0),
                    3000 - Color.alpha(0),
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                ) as Class<*>
                val zero = 0.toByte()
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(56.toByte(), zero.toShort(), (zero - 1).toByte().toInt(), nameOut)
                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methodCache.put(2012443835, method)
            }
            (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val decoded = CharArray(length)
        val end: Int
        // An odd length leaves one trailing character with no partner, and it is handled alone.
        // For length 5: end = 4, decoded[4] = chars[4] - shift, and the pairs cover indices 0 to
        // 3.
        if (length % 2 != 0) {
            end = length - 1
            decoded[end] = (chars!![end].code - shift).toChar()
        } else {
            end = length
        }
        // end is always even, so state.index + 1 stays below end and within the bounds of chars.
        if (end > 1) {
            state.index = 0
            while (state.index < end) {
                state.firstChar = chars!![state.index]
                state.secondChar = chars!![state.index + 1]
                // A pair of identical characters skips the grid entirely and has only the shift
                // removed from each character.
                if (state.firstChar == state.secondChar) {
                    decoded[state.index] = (state.firstChar.code - shift).toChar()
                    decoded[state.index + 1] = (state.secondChar.code - shift).toChar()
                } else {
                    // The branch taken for this pair depends on whether this helper's result
                    // equals state.secondColumn.
                    val located: Int = try {
                        val args = arrayOf<Any?>(
                            state, state, gridKey.code, state, state, gridKey.code, state,
                            state, gridKey.code, state, state, gridKey.code, state
                        )
                        var method = ReflectionCache.methodCache.get(-1628500186)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val classIndex = elapsedRealtime.compareTo(0L) + 28
                            val classOffset = View.MeasureSpec.makeMeasureSpec(0, 0) + 3113
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val type = ReflectionCache.loadClass(
                                classIndex,
                                classOffset,
                                (uptimeMillis.compareTo(0L) + 26765).toChar()
                            ) as Class<*>
                            val zero = 0.toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero, zero.toShort(), (zero - 1).toByte().toInt(), nameOut)
                            method = type.getMethod(
                                nameOut[0] as String, Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java,
                                Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                Int::class.javaPrimitiveType, Any::class.java
                            )
                            ReflectionCache.methodCache.put(-1628500186, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    if (located == state.secondColumn) {
                        val firstPos: Int = try {
                            val args = arrayOf<Any?>(
                                state, state, gridKey.code, gridKey.code, state, state,
                                gridKey.code, gridKey.code, state, gridKey.code, state
                            )
                            var method = ReflectionCache.methodCache.get(649808315)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    27 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                    2633 - ExpandableListView.getPackedPositionGroup(0L),
                                    KeyEvent.getDeadChar(0, 0).toChar()
                                ) as Class<*>
                                val five = 5.toByte()
                                val zero = (five - 5).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(five, zero.toShort(), (zero - 1).toByte().toInt(), nameOut)
                                method = type.getMethod(
                                    nameOut[0] as String, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java,
                                    Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                )
                                ReflectionCache.methodCache.put(649808315, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Flat index of the second cell. For example, width 5, row 2 and column 3
                        // give 2 * 5 + 3 = 13.
                        val secondPos = state.secondRow * gridKey.code + state.secondColumn
                        decoded[state.index] = grid!![firstPos]
                        decoded[state.index + 1] = grid!![secondPos]
                    } else if (state.firstRow == state.secondRow) {
                        // On a shared row, each column moves one step left and wraps around. With
                        // width 5, column 0 becomes (0 + 5 - 1) % 5 = 4, and column 3 becomes 2.
                        state.firstColumn = (state.firstColumn + gridKey.code - 1) % gridKey.code
                        state.secondColumn = (state.secondColumn + gridKey.code - 1) % gridKey.code
                        val firstPos = state.firstRow * gridKey.code + state.firstColumn
                        val secondPos = state.secondRow * gridKey.code + state.secondColumn
                        decoded[state.index] = grid!![firstPos]
                        decoded[state.index + 1] = grid!![secondPos]
                    } else {
                        // Rows and columns both differ, so the two cells swap columns. For
                        // example, (1, 2) and (3, 4) read grid[1 * w + 4] and grid[3 * w + 2].
                        val firstPos = state.firstRow * gridKey.code + state.secondColumn
                        val secondPos = state.secondRow * gridKey.code + state.firstColumn
                        decoded[state.index] = grid!![firstPos]
                        decoded[state.index + 1] = grid!![secondPos]
                    }
                }
                state.index += 2
            }
        }
        // The mask is applied to every position after the pair step, including identical pairs and
        // an odd trailing character.
        for (i in 0 until length) {
            decoded[i] = (decoded[i].code xor 0x359a).toChar()
        }
        out[0] = String(decoded)
    }

    // Builds the name of a reflectively looked-up method from keyBytes.
    @JvmStatic
    private fun decodeName(base: Byte, half: Short, start: Int, out: Array<Any?>) {
        // src is incremented before each read, so with start -1 the first byte read is
        // keyBytes[4].
        var src = start + 4
        var value = base + 66
        val bytes = keyBytes
        val doubled = half * 2
        // The buffer length is 1 - 2 * half, and the loop returns when pos reaches last. With half
        // 0 there is exactly one byte, and keyBytes is never read.
        val buf = ByteArray(1 - doubled)
        val last = 0 - doubled
        var pos = -1
        if (bytes == null) {
            value += -last
        }
        while (true) {
            pos++
            buf[pos] = value.toByte()
            src++
            if (pos == last) {
                out[0] = String(buf, Charsets.ISO_8859_1)
                return
            }
            // Each following byte is the previous value minus the next byte of keyBytes.
            value += -bytes!![src]
        }
    }

    // Initializes the byte table used by decodeName.
    @JvmStatic
    private fun initKeys() {
        keyBytes = byteArrayOf()
        keySeed = 46
    }

    // Initializes the substitution table and its key used by decodeString.
    @JvmStatic
    private fun initTable() {
        table = charArrayOf()
        tableKey = '\ue9a4'
    }
}
