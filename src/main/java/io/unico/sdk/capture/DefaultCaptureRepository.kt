/*
 * Supplies capture state and results from a CaptureDataSource. state() converts the source's
 * current value with CaptureStateMapper, and loadResult() fetches a record and rebuilds it as a
 * new CaptureResult. Both methods also advance the companion counters stateA and stateB, which
 * wrap modulo 128 and are shared by every instance. The companion turns a slice of charTable into
 * a string through three methods that it loads reflectively, names with decodeChars and caches in
 * ReflectiveLoader.methodCache. A failure inside any reflective call is rethrown as its underlying
 * cause.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class DefaultCaptureRepository
@JvmOverloads
constructor(
    private val dataSource: CaptureDataSource
) : CaptureRepository {

    // Reads the data source's current value and converts it with CaptureStateMapper.map. The
    // counter updates around it never change the returned state. For example, with stateB at 0,
    // stateA becomes 59 and then stateB becomes (59 + 49) % 128 = 108.
    override fun state(): CaptureState {
        val next = stateB + 59
        stateA = next % 128
        val state = CaptureStateMapper.map(dataSource.current())
        val after = stateA + 49
        stateB = after % 128
        return state
    }

    // Suspends while dataSource.fetch() runs, then copies the loaded record into a new
    // CaptureResult in constructor order, first through sixth. The accessors are called in a mixed
    // order, so any side effects they have happen in that order.
    override suspend fun loadResult(): CaptureResult {
        val loaded = dataSource.fetch()
        // args wraps the loaded record as the single argument passed to CaptureResult.dispatch,
        // together with the record's identity hash. The result is cast to String, so any other
        // return type fails with ClassCastException.
        val args = arrayOf<Any?>(loaded)
        val fourth = loaded.fourth()
        val third = loaded.third()
        val fifth = loaded.fifth()
        // the last value is read through the class's reflective dispatcher
        val sixth = CaptureResult.dispatch(args, 369176327, -369176327, System.identityHashCode(loaded)) as String
        val second = loaded.second()
        val first = loaded.first()
        val copy = CaptureResult(first, second, third, fourth, fifth, sixth)
        // stateA is derived from stateB plus 13, kept in 0..127 by the modulo.
        val next = stateB + 13
        stateA = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return copy
    }

    companion object {
        /**
         * Declared before the init block so that initKeys' assignment survives. Companion
         * initializers run in textual order, so a declaration placed after the init block would
         * reset keyBytes to null.
         */
        private var keyBytes: ByteArray? = null
        private var keyIndex: Int = 0

        init {
            initKeys()
        }

        /**
         * These counters are shared by all instances and by both decode helpers. Each value
         * written to them is a non-negative sum taken modulo 128, so it stays in 0..127.
         */
        private var cursorA: Int = 0
        private var cursorB: Int = 1
        private var stateB: Int = 0
        private var stateA: Int = 1
        /**
         * decryptChars reads charTable[start] through charTable[start + length - 1], so that whole
         * range must lie inside the table.
         */
        private var charTable: CharArray = charArrayOf()
        /**
         * Passed unchanged as the seed argument of the combining method for every character.
         */
        private var seedValue: Long = -2675655298996345012L

        // Decodes an obfuscated string of the given length starting at start in the char table.
        private fun decryptChars(
            code: Char,
            start: Int,
            length: Int,
            os: Array<Any?>
        ) {
            // The first loop keeps its index in counter rather than in a local. It is advanced by
            // the cached reflective method invoked with counter at the end of each pass; there is
            // no increment written here.
            val counter = DecodeCounter()
            val values = LongArray(length)
            counter.index = 0
            while (counter.index < length) {
                val position = counter.index
                val source = charTable[start + counter.index]
                // Each character goes through two reflective steps. Its code is first mapped to a
                // Long, then combined with its position, seedValue and the code argument, and the
                // combined Long is stored in values at the same position.
                val mapped: Long = try {
                    // Lookups are keyed by a fixed int in ReflectiveLoader.methodCache. The class
                    // and method are resolved only on the first miss and then stored, so later
                    // characters and later calls reuse the same Method.
                    var method = ReflectiveLoader.methodCache.get(1526814333)
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ReflectiveLoader.loadClass(
                            51 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            866 - TextUtils.lastIndexOf("", '0'),
                            (Color.rgb(0, 0, 0) + 16807941).toChar()
                        ) as Class<*>
                        // Masking with 7 keeps the low three bits, so low is between 0 and 7 and
                        // negated is between -7 and 0.
                        val low = (keyIndex and 7).toByte()
                        val negated = (-low).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // intMod here is negated + 1, so the name built by decodeChars has 1 - 4 *
                        // intMod characters.
                        decodeChars(low.toInt(), negated.toInt(), (negated + 1).toByte().toShort(), name)
                        // The resolved method is static, because it is invoked with a null
                        // receiver, and it takes a single int.
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectiveLoader.methodCache.put(1526814333, method)
                    }
                    (method as Method).invoke(null, source.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException. rethrow unwraps that, so callers see the original
                    // exception.
                    rethrow(e)
                }
                // step is the character's position within the slice, not its index in charTable.
                val step = counter.index.toLong()
                val seed = seedValue
                val combined: Long = try {
                    var method = ReflectiveLoader.methodCache.get(790308448)
                    if (method == null) {
                        val first = AndroidCharacter.getMirror('0').code - 1
                        val second = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 645
                        val cpuTime = Process.getElapsedCpuTime()
                        val type = ReflectiveLoader.loadClass(
                            first,
                            second,
                            (1 - cpuTime.compareTo(0L)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // Fixed arguments: intMod 0 gives a one-byte name, as traced in
                        // decodeChars.
                        decodeChars(0, -1, 0, name)
                        // The combining method takes the mapped value, the position, the seed (all
                        // as long) and the code character as an int.
                        method = type.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectiveLoader.methodCache.put(790308448, method)
                    }
                    (method as Method).invoke(null, mapped, step, seed, code.code) as Long
                } catch (e: Throwable) {
                    rethrow(e)
                }
                values[position] = combined
                // advances the counter
                try {
                    var method = ReflectiveLoader.methodCache.get(-1779552714)
                    if (method == null) {
                        val first = View.MeasureSpec.makeMeasureSpec(0, 0) + 55
                        val second = KeyEvent.getDeadChar(0, 0) + 52
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = (ReflectiveLoader.loadClass(
                            first,
                            second,
                            (16896 - packed.compareTo(0L)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectiveLoader.methodCache.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    rethrow(e)
                }
            }
            // The second loop narrows each stored Long to a char and advances counter through the
            // same cached method.
            val result = CharArray(length)
            counter.index = 0
            while (counter.index < length) {
                val next = cursorA + 5
                cursorB = next % 128
                if (next % 2 == 0) {
                    result[counter.index] = values[counter.index].toInt().toChar()
                    try {
                        var method = ReflectiveLoader.methodCache.get(-1779552714)
                        if (method == null) {
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            method = (ReflectiveLoader.loadClass(
                                nanos.compareTo(0L) + 54,
                                52 - TextUtils.indexOf("", "", 0),
                                (16897 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectiveLoader.methodCache.put(-1779552714, method)
                        }
                        (method as Method).invoke(null, counter, counter)
                    } catch (e: Throwable) {
                        rethrow(e)
                    }
                    throw NullPointerException()
                }
                // Only the low 16 bits of each combined value survive the narrowing. For example,
                // 65601 (0x10041) becomes char code 65 (0x41).
                result[counter.index] = values[counter.index].toInt().toChar()
                try {
                    var method = ReflectiveLoader.methodCache.get(-1779552714)
                    if (method == null) {
                        val first = 55 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        val second = Color.alpha(0) + 52
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        method = (ReflectiveLoader.loadClass(
                            first,
                            second,
                            (16898 - threadTime.compareTo(-1L)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectiveLoader.methodCache.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    rethrow(e)
                }
                val after = cursorA + 115
                cursorB = after % 128
            }
            // The result is returned through the single slot os[0], the same convention
            // decodeChars uses.
            os[0] = String(result)
        }

        // Builds a method name from the key bytes.
        private fun decodeChars(
            base: Int, index: Int, intMod: Short, reorderData: Array<Any?>
        ) {
            // The output length is 1 - 4 * intMod bytes: intMod 0 gives 1 byte and intMod -1 gives
            // 5. A positive intMod gives a negative size, and ByteArray then throws
            // NegativeArraySizeException.
            val dataSize: Int = 1 - intMod * 4
            // The cursor is incremented before each read, so key bytes are read starting at index
            // + 5.
            var lookupCursorIndex: Int = index + 4
            val lookupChars: ByteArray? = keyBytes
            // The first byte is base * 4 + 97. Each later byte is the previous value minus the
            // next key byte, truncated to a byte when stored.
            var value: Int = base * 4 + 97
            val result = ByteArray(dataSize)
            var position = 0
            // When keyBytes is null, the first byte comes from dataSize and the cursor instead.
            // Any byte after the first would then dereference the missing key.
            if (lookupChars == null) {
                value = dataSize + -lookupCursorIndex
            }
            while (true) {
                result[position] = value.toByte()
                // The size check comes after the write, so dataSize 1 writes exactly one byte and
                // never reads keyBytes.
                if (++position == dataSize) {
                    // ISO-8859-1 maps each byte to the char with the same code from 0 to 255, so
                    // each name character equals the low 8 bits of its value.
                    reorderData[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                lookupCursorIndex++
                value += -lookupChars!![lookupCursorIndex]
            }
        }

        /**
         * Called once from the companion init block. It sets keyBytes to an empty array and sets
         * keyIndex, whose low three bits decryptChars uses.
         */
        private fun initKeys() {
            keyBytes = byteArrayOf()
            keyIndex = 241
        }

        /**
         * The Nothing return type lets callers use rethrow inside try expressions that must yield
         * a value. An exception without a cause is thrown as it is.
         */
        private fun rethrow(e: Throwable): Nothing {
            throw e.cause ?: e
        }
    }
}
