/*
 * Holds a primary option, a secondary option and an optional label, with value-style equality and
 * hashing and a toString whose fixed text is built at runtime by decodeString. Every accessor and
 * overridden method also advances the companion counters phaseC and phaseD. These counters are
 * shared by all instances and kept in 0..127 by modulo 128, and several paths throw
 * NullPointerException when a counter has the wrong parity on entry. decodeString turns a
 * character table and a marker into a grid and its width through reflectively loaded methods
 * cached in ReflectionCache. It then decodes its input two characters at a time against that grid
 * and XORs every character with a fixed mask.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The constructor values are stored privately and read only through the first, second and label
 * getters, which add the counter bookkeeping.
 */
class CaptureParams(
    private val firstValue: PrimaryOption,
    private val secondValue: SecondaryOption,
    private val labelValue: String?
) {
    /**
     * Requires phaseD to be odd on entry, or the first check throws. Because 128 is even, next
     * keeps the parity of counter, so once the first check passes next + 27 is odd and the second
     * check never fires, leaving phaseD odd. Example from the initial phaseD 1: counter 76 passes,
     * phaseC becomes 76, next becomes 103 and phaseD becomes 103.
     */
    val first: PrimaryOption
        get() {
            val counter = phaseD + 75
            var next = counter % 128
            phaseC = next
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
            val value = firstValue
            next += 27
            phaseD = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * Also requires phaseD to be odd, since next = phaseD + 13 throws when odd. The phaseC written
     * from counter is replaced by next % 128 before returning, and phaseD is left unchanged. From
     * phaseD 1, next is 14 and phaseC becomes 14.
     */
    val second: SecondaryOption
        get() {
            val current = phaseD
            val counter = current + 117
            phaseC = counter % 128
            val value = secondValue
            val next = current + 13
            phaseC = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * Requires phaseC to be even, because counter = phaseC + 27 must be odd to pass. phaseD ends
     * as (phaseC + 113) % 128, which is odd for an even phaseC, so a following first or second
     * call passes its check. From phaseC 0, counter 27 passes and phaseD ends at 113.
     */
    val label: String?
        get() {
            var current = phaseC
            val counter = current + 27
            phaseD = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            val value = labelValue
            current += 113
            phaseD = current % 128
            return value
        }

    /**
     * Only the label-mismatch path can throw, and only when phaseC is odd on entry; the other
     * paths either touch no counter or just overwrite phaseD.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CaptureParams) {
            val counter = phaseC + 73
            phaseD = counter % 128
            return false
        }
        // The options are compared by reference, so params built from distinct but equal option
        // objects are unequal. The label uses structural equality, and two null labels count as
        // equal.
        if (firstValue !== other.firstValue) {
            return false
        }
        if (secondValue !== other.secondValue) {
            return false
        }
        if (labelValue != other.labelValue) {
            val counter = phaseC + 3
            phaseD = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            return false
        }
        return true
    }

    /**
     * Combines the three hashes with multiplier 31, which agrees with equals because
     * reference-equal options have equal hashes. Example: option hashes 1 and 2 with a null label
     * give (1 * 31 + 2) * 31 + 0 = 1023. Larger values wrap on Int overflow.
     */
    override fun hashCode(): Int {
        val base = (firstValue.hashCode() * 31 + secondValue.hashCode()) * 31
        val label = labelValue
        val labelHash: Int
        if (label == null) {
            val counter = phaseC + 105
            phaseD = counter % 128
            labelHash = 0
        } else {
            labelHash = label.hashCode()
        }
        val result = base + labelHash
        val counter = phaseC + 17
        phaseD = counter % 128
        return result
    }

    /**
     * Builds the output from a decoded prefix, the primary option, a decoded separator, the
     * secondary option, a decoded label segment and the label itself, joined by plain
     * concatenation. Each decoded piece takes its length and key from platform calls, and every
     * decodeString call hands its result back in a one-element holder array that is read right
     * after.
     */
    override fun toString(): String {
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The sign of fraction, mapped to -1, 0 or 1, moves the length by at most one in either
        // direction; the same sign mapping sets the other lengths and keys below.
        val prefixLength = 24 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val prefixKey = ((ViewConfiguration.getTouchSlop() shr 8) + 27).toByte()
        val prefixHolder = arrayOfNulls<Any>(1)
        decodeString(prefixLength, "", prefixKey, prefixHolder)
        // intern() returns the canonical String instance, so repeated toString calls share one
        // copy of each decoded piece.
        val s0 = (prefixHolder[0] as String).intern()
        val s1 = firstValue.toString()
        val separatorLength = TextUtils.indexOf("", "") + 9
        val nanos = SystemClock.elapsedRealtimeNanos()
        val separatorKey = ((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 120).toByte()
        val separatorHolder = arrayOfNulls<Any>(1)
        decodeString(separatorLength, "", separatorKey, separatorHolder)
        val s2 = (separatorHolder[0] as String).intern()
        val s3 = secondValue.toString()
        val maxVolume = AudioTrack.getMaxVolume()
        val labelLength = 14 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        val labelKey = (69 - (ViewConfiguration.getLongPressTimeout() shr 16)).toByte()
        val labelHolder = arrayOfNulls<Any>(1)
        decodeString(labelLength, "", labelKey, labelHolder)
        // A null label is appended as the text null by String concatenation rather than throwing.
        val result = s0 + s1 + s2 + s3 + (labelHolder[0] as String).intern() + labelValue + ""
        val counter = phaseC + 103
        phaseD = counter % 128
        return result
    }

    // ----- decoder routines -----

    companion object {
        /**
         * phaseA and phaseB are advanced only inside decodeString, and phaseC and phaseD only by
         * the instance methods; every update reduces the value modulo 128.
         */
        private var phaseA: Int = 0
        private var phaseB: Int = 0
        private var phaseC: Int = 0
        private var phaseD: Int = 0

        // Decodes an encrypted string with a digraph table cipher followed by an XOR mask.
        private fun decodeString(length: Int, encoded: String?, key: Byte, out: Array<Any?>) {
            val chars: CharArray?
            if (encoded != null) {
                chars = encoded.toCharArray()
                val counter = phaseB + 67
                phaseA = counter % 128
            } else {
                chars = null
            }
            // state carries the pair index, the two current characters and their rows and columns
            // between this loop and the reflective helpers that receive it.
            val state = CipherState()
            var grid = table
            if (grid != null) {
                val size = grid.size
                val unpacked = CharArray(size)
                // Maps each table character through the cached single-int method. Counter parity
                // only selects which branch derives the loadClass arguments; both branches cache
                // under key 2012443835 and store into unpacked[i].
                for (i in 0 until size) {
                    val counter = phaseB + 123
                    phaseA = counter % 128
                    if (counter % 2 != 0) {
                        val c = grid[i]
                        val value = try {
                            val args = arrayOf<Any?>(c.code)
                            // The Method is looked up once per cache key and then reused, so the
                            // class load and the name built by decodeSegment run only on a cache
                            // miss.
                            var method = ReflectionCache.methodCache.get(2012443835)
                            if (method == null) {
                                val classIndex = 28 - Process.getGidForName("")
                                val classLength = ExpandableListView.getPackedPositionChild(0L) + 3001
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val type = ReflectionCache.loadClass(
                                    classIndex, classLength,
                                    (1 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar()
                                ) as Class<*>
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeSegment(0, 0, 0, nameHolder)
                                method = type.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methodCache.put(2012443835, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps exceptions from the invoked method in
                            // InvocationTargetException. Rethrowing the cause lets the original
                            // exception propagate, and e itself is rethrown when there is no
                            // cause.
                            throw e.cause ?: e
                        }
                        unpacked[i] = value
                    } else {
                        val c = grid[i]
                        val value = try {
                            val args = arrayOf<Any?>(c.code)
                            var method = ReflectionCache.methodCache.get(2012443835)
                            if (method == null) {
                                val classIndex = (ViewConfiguration.getJumpTapTimeout() shr 16) + 29
                                val classLength = KeyEvent.keyCodeFromString("") + 3000
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val type = ReflectionCache.loadClass(
                                    classIndex, classLength,
                                    ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar()
                                ) as Class<*>
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeSegment(0, 0, 0, nameHolder)
                                method = type.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methodCache.put(2012443835, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        unpacked[i] = value
                    }
                }
                val counter = phaseA + 51
                phaseB = counter % 128
                // The mapped copy replaces grid for this call only; the table field itself is
                // never written here.
                grid = unpacked
            }
            // width is the row length used for row-major grid indexing below, and it comes from
            // marker through the same cached method as the table characters.
            val width = try {
                val args = arrayOf<Any?>(marker.code)
                var method = ReflectionCache.methodCache.get(2012443835)
                if (method == null) {
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val zero = PointF.length(0.0f, 0.0f)
                    val type = ReflectionCache.loadClass(
                        30 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                        (if (zero > 0.0f) 1 else if (zero == 0.0f) 0 else -1) + 3000,
                        (-1 - TextUtils.indexOf("", '0')).toChar()
                    ) as Class<*>
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeSegment(0, 0, 0, nameHolder)
                    method = type.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache.put(2012443835, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(length)
            val pairLength: Int
            // An odd length leaves one trailing character outside the pairs. It is decoded alone
            // by subtracting key, and the pair loop stops before it.
            if (length % 2 != 0) {
                val counter = phaseA + 85
                phaseB = counter % 128
                pairLength = length - 1
                result[pairLength] = (chars!![pairLength].code - key).toChar()
            } else {
                pairLength = length
            }
            if (pairLength > 1) {
                state.index = 0
                // Each step reads chars[index] and chars[index + 1], so an even pairLength keeps
                // both reads within the paired part.
                while (state.index < pairLength) {
                    state.firstChar = chars!![state.index]
                    state.secondChar = chars[state.index + 1]
                    // Identical pairs skip the grid; in the even-counter branch each character is
                    // shifted down by key.
                    if (state.firstChar == state.secondChar) {
                        val counter = phaseB + 123
                        phaseA = counter % 128
                        if (counter % 2 != 0) {
                            result[state.index] = (state.firstChar.code % key).toChar()
                            result[state.index] = (state.secondChar.code % key).toChar()
                        } else {
                            result[state.index] = (state.firstChar.code - key).toChar()
                            result[state.index + 1] = (state.secondChar.code - key).toChar()
                        }
                    } else {
                        // Compares the returned value with state.secondColumn to pick one of three
                        // grid rules. The helper receives state and width, so the rows and columns
                        // read afterwards are whatever state holds at that point.
                        val columnCheck = try {
                            val args = arrayOfNulls<Any>(13)
                            args[12] = state
                            args[11] = width.code
                            args[10] = state
                            args[9] = state
                            args[8] = width.code
                            args[7] = state
                            args[6] = state
                            args[5] = width.code
                            args[4] = state
                            args[3] = state
                            args[2] = width.code
                            args[1] = state
                            args[0] = state
                            var method = ReflectionCache.methodCache.get(-1628500186)
                            if (method == null) {
                                val classIndex = 29 - (ViewConfiguration.getEdgeSlop() shr 16)
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val type = ReflectionCache.loadClass(
                                    classIndex,
                                    3114 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                    (26766 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                                ) as Class<*>
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeSegment(56, 0, 0, nameHolder)
                                method = type.getMethod(
                                    nameHolder[0] as String, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java
                                )
                                ReflectionCache.methodCache.put(-1628500186, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // First rule: the first index comes from another cached helper, and the
                        // second from the row-major position secondRow * width + secondColumn.
                        if (columnCheck == state.secondColumn) {
                            val firstIndex = try {
                                val args = arrayOfNulls<Any>(11)
                                args[10] = state
                                args[9] = width.code
                                args[8] = state
                                args[7] = width.code
                                args[6] = width.code
                                args[5] = state
                                args[4] = state
                                args[3] = width.code
                                args[2] = width.code
                                args[1] = state
                                args[0] = state
                                var method = ReflectionCache.methodCache.get(649808315)
                                if (method == null) {
                                    val classIndex = TextUtils.lastIndexOf("", '0', 0, 0) + 28
                                    val threadTime = SystemClock.currentThreadTimeMillis()
                                    val type = ReflectionCache.loadClass(
                                        classIndex,
                                        2634 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                        (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                                    ) as Class<*>
                                    val nameHolder = arrayOfNulls<Any>(1)
                                    decodeSegment(51, 0, 0, nameHolder)
                                    method = type.getMethod(
                                        nameHolder[0] as String, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java,
                                        Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    ReflectionCache.methodCache.put(649808315, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            result[state.index] = grid!![firstIndex]
                            result[state.index + 1] = grid[secondIndex]
                        } else if (state.firstRow == state.secondRow) {
                            state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                            state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                            val firstIndex = state.firstRow * width.code + state.firstColumn
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            result[state.index] = grid!![firstIndex]
                            result[state.index + 1] = grid[secondIndex]
                        } else {
                            // Otherwise each character keeps its own row and takes the other's
                            // column. For example, row 1 column 4 with row 3 column 0 gives
                            // indices 1 * width + 0 and 3 * width + 4.
                            val firstIndex = state.firstRow * width.code + state.secondColumn
                            val secondIndex = state.secondRow * width.code + state.firstColumn
                            result[state.index] = grid!![firstIndex]
                            result[state.index + 1] = grid[secondIndex]
                        }
                    }
                    state.index += 2
                }
            }
            for (i in 0 until length) {
                // The same mask is applied to every position, including the odd trailing character
                // and pairs decoded by any rule.
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            val decoded = String(result)
            val counter = phaseA + 107
            phaseB = counter % 128
            // The result goes back through out[0] rather than a return value, which matches how
            // each caller reads its holder.
            out[0] = decoded
        }

        // Builds a short name from the key bytes, one byte per step.
        private fun decodeSegment(b: Byte, s: Short, b1: Byte, out: Array<Any?>) {
            var count = b1 * 2 + 4
            val bytes = keyBytes
            val w = s * 2
            var x = 122 - b
            val data = ByteArray(w + 1)
            var i: Int
            if (bytes == null) {
                x += w
                count++
                i = 0
            } else {
                i = 0
            }
            while (true) {
                data[i] = x.toByte()
                val next = i + 1
                if (i == w) {
                    // ISO-8859-1 maps each byte to the char with the same 8-bit value, so the byte
                    // arithmetic carries directly into the returned name.
                    out[0] = String(data, Charsets.ISO_8859_1)
                    return
                }
                x += bytes!![count]
                count++
                i = next
            }
        }

        /**
         * Set by init and read once per decodeString call as the source of width.
         */
        private var marker: Char = '\u0000'

        /**
         * Read by decodeString as the grid source and never written back by it.
         */
        private var table: CharArray? = null

        /**
         * Supplies the increments decodeSegment adds after its first byte.
         */
        private var keyBytes: ByteArray? = null

        private var keySeed: Int = 0

        private fun initKeys() {
            keyBytes = ByteArray(0)
            keySeed = 132
        }

        /**
         * Runs once when the companion is initialised, before any decode, and sets the key fields,
         * the starting counters, and the table and marker that decodeString reads. Starting phaseD
         * at 1 and phaseC at 0 meets the parity that the first, second and label getters need on
         * their first call.
         */
        init {
            initKeys()
            phaseA = 0
            phaseB = 1
            phaseC = 0
            phaseD = 1
            table = charArrayOf()
            marker = '\ue9a7'
        }
    }
}
