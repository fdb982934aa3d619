/*
 * Supplies FlatPosition instances built around a ContentLayer that it takes from ServiceLocator.
 * When no ContentLayer is registered, it throws NotImplementedError with the type's simple name
 * plus a suffix from decodeString. decodeString pushes each input char through two reflective
 * helpers cached in MethodCache. Depending on a counter's parity, it reduces the result modulo a
 * mask-derived divisor or XORs it with a mask-derived value, then narrows each Long to a char.
 * decodeName produces the helper names from keyBytes; the init blocks set keyBytes and keyMask
 * first.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

internal object FlatPositionProvider : () -> FlatPosition {

    /**
     * Table that decodeName reads for helper names longer than one byte.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0

    init {
        initKey()
    }

    /**
     * Counters set only as (x + constant) % 128 from non-negative starts, so each stays in 0..127;
     * decodeState chooses the mixing branch.
     */
    private var decodeState = 0
    private var decodeTurn = 1
    private var callState = 0
    private var callTurn = 1

    /**
     * Used in both mixing branches; set once by initMask, so the combined mask terms stay the same
     * from call to call.
     */
    private var keyMask: Long = 0L

    init {
        initMask()
        val step = callState + 117
        callTurn = step % 128
        val parity = step % 2
    }

    /**
     * The lookup happens on every call, so a ContentLayer registered later is picked up next time.
     */
    fun createFlatPosition(): FlatPosition {
        val contentLayer = ServiceLocator.getService(ContentLayer::class)
        if (contentLayer == null) {
            val simpleName = ContentLayer::class.simpleName
            val length = PointF.length(0.0f, 0.0f)
            // PointF.length(0, 0) is 0.0, so the sign term is 0 and the key is 44953.
            val key = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 44953
            val out = arrayOfNulls<Any>(1)
            decodeString("", key, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        // The cast only restates the type, since the null case has already thrown.
        return FlatPosition(contentLayer as ContentLayer)
    }

    /**
     * Builds the position through createFlatPosition, deriving callState from callTurn before the
     * build and callTurn from callState after it.
     */
    override fun invoke(): FlatPosition {
        val unusedRemainder = 2 % 2
        val step = callTurn + 23
        callState = step % 128
        val position: FlatPosition
        if (step % 2 != 0) {
            position = createFlatPosition()
            val failing = 16 / 0
        } else {
            position = createFlatPosition()
        }
        val next = callState + 107
        callTurn = next % 128
        if (next % 2 == 0) {
            val failing = 66 / 0
        }
        return position
    }

    // Decodes [source] with [sourceKey] through reflectively resolved helper methods.
    private fun decodeString(source: String?, sourceKey: Int, dst: Array<Any?>) {
        val unusedRemainder = 2 % 2
        val input: CharArray?
        if (source != null) {
            val step = decodeState + 71
            decodeTurn = step % 128
            if (step % 2 == 0) {
                source.toCharArray()
                throw NullPointerException()
            }
            input = source.toCharArray()
        } else {
            input = null
        }

        // The cursor carries sourceKey to both helpers, and its index is advanced only through the
        // second helper.
        val indices = MemoryCursor()
        indices.offset = sourceKey
        val length = input!!.size
        val output = LongArray(length)

        indices.index = 0
        while (indices.index < input.size) {
            val next = decodeState + 31
            decodeTurn = next % 128
            // Parity of decodeState + 31 chooses between the remainder step and the XOR step for
            // the current char.
            if (next % 2 == 0) {
                val index = indices.index
                val char = input[indices.index]
                val mixed: Long = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = indices
                    args[1] = indices
                    args[0] = char.code
                    // Resolved into MethodCache under this id on first use and reused afterwards.
                    var method = MethodCache.methods.get(-1189392097)
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val type = MethodCache.resolveClass(
                            (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 26,
                            2633 - Color.alpha(0),
                            (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        // Arguments (0, 0, 1) give a name of 0 * 3 + 1 = 1 byte, so decodeName
                        // writes its first byte and returns without reading keyBytes.
                        decodeName(first.toShort(), second.toShort(), (second + 1).toByte().toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        MethodCache.methods.put(-1189392097, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Surfaces the helper's own exception rather than the reflection wrapper; a
                    // failure without a cause is rethrown as is.
                    throw e.cause ?: e
                }
                // The divisor is keyMask + constant = -1844066378537982589 + -5685376740604022358
                // = -7529443119142004947, which fits in a Long and is never zero. Kotlin's % keeps
                // the dividend's sign, so any result with a smaller magnitude than that divisor
                // passes through unchanged.
                output[index] = mixed % (keyMask + -5685376740604022358L)
                // Second helper: called only for its effect on the cursor; its return value is
                // dropped.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = indices
                    args[0] = indices
                    var method = MethodCache.methods.get(-731638236)
                    if (method == null) {
                        val offsetShift = 46 - TextUtils.getOffsetAfter("", 0)
                        val lastIndexShift = 2715 - TextUtils.lastIndexOf("", '0')
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = MethodCache.resolveClass(
                            offsetShift,
                            lastIndexShift,
                            (45117 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        // Arguments (0, 0, 0) also give a one-byte name.
                        decodeName(first.toShort(), second.toShort(), second.toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        MethodCache.methods.put(-731638236, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // index is captured before the cursor moves, so the result lands in this char's
                // slot.
                val index = indices.index
                val char = input[indices.index]
                val mixed: Long = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = indices
                    args[1] = indices
                    args[0] = char.code
                    var method = MethodCache.methods.get(-1189392097)
                    if (method == null) {
                        val type = MethodCache.resolveClass(
                            27 - KeyEvent.normalizeMetaState(0),
                            TextUtils.indexOf("", "") + 2633,
                            ExpandableListView.getPackedPositionGroup(0L).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second.toShort(), (second + 1).toByte().toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        MethodCache.methods.put(-1189392097, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The XOR variant; its mask term (keyMask xor constant) is the same for every
                // char.
                output[index] = mixed xor (keyMask xor -0x4ee68405edf88e56L)
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = indices
                    args[0] = indices
                    var method = MethodCache.methods.get(-731638236)
                    if (method == null) {
                        val type = MethodCache.resolveClass(
                            46 - (ViewConfiguration.getTapTimeout() shr 16),
                            2716 - (ViewConfiguration.getTapTimeout() shr 16),
                            (TextUtils.lastIndexOf("", '0', 0) + 45118).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second.toShort(), second.toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        MethodCache.methods.put(-731638236, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Second pass: each Long is narrowed to Int and then to Char, so only its low 16 bits
        // survive.
        val chars = CharArray(length)
        indices.index = 0
        // As in the first loop, only the helper call advances indices.index, so the loop depends
        // on it to end.
        while (indices.index < input.size) {
            val step = decodeTurn + 99
            decodeState = step % 128
            val parity = step % 2
            chars[indices.index] = output[indices.index].toInt().toChar()
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = indices
                args[0] = indices
                var method = MethodCache.methods.get(-731638236)
                if (method == null) {
                    val tapShift = (ViewConfiguration.getTapTimeout() shr 16) + 46
                    val repeatShift = 2716 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val type = MethodCache.resolveClass(
                        tapShift,
                        repeatShift,
                        (45118 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)).toChar()
                    ) as Class<*>
                    val first: Byte = 0
                    val second = first
                    val name = arrayOfNulls<Any>(1)
                    decodeName(first.toShort(), second.toShort(), second.toShort(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    MethodCache.methods.put(-731638236, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // The result goes out through dst[0], which the caller casts to String.
        dst[0] = String(chars)
    }

    /**
     * Sets the mask that both mixing branches read.
     */
    private fun initMask() {
        keyMask = -1844066378537982589L
    }

    // Rebuilds a helper method name from [keyBytes].
    private fun decodeName(count: Short, length: Short, shift: Short, out: Array<Any?>) {
        // Name length is length * 3 + 1, so length 0 gives one byte; count sets where reading in
        // keyBytes starts, and shift lowers the first byte's value.
        val size = length * 3 + 1
        val start = 68 - shift
        var running = 4 - count * 4
        val source = keyBytes
        val result = ByteArray(size)
        // The labelled run lets the one-byte case leave early while still reaching the out[0]
        // assignment after the block.
        run decode@{
            var delta: Int
            var filled: Int
            var position: Int
            // Without a table, the first byte is running - start and no table entry is read for a
            // one-byte name. With a table, the first byte is start itself and later bytes each
            // subtract the next table entry from the running value.
            if (source == null) {
                delta = start
                filled = 0
                position = running
            } else {
                val first = 0
                filled = first + 1
                result[first] = start.toByte()
                if (filled == size) {
                    return@decode
                }
                delta = source[running].toInt()
                position = running
                running = start
            }
            // Each pass writes one byte and breaks once size bytes are filled; the next table
            // entry is read only after that check.
            while (true) {
                position++
                val current = filled
                running += -delta
                filled = current + 1
                result[current] = running.toByte()
                if (filled == size) {
                    break
                }
                delta = source!![position].toInt()
            }
        }
        out[0] = String(result, Charsets.ISO_8859_1)
    }

    /**
     * Fills keyBytes; it runs from the first init block, before the counters are initialized.
     */
    private fun initKey() {
        keyBytes = byteArrayOf()
        keySeed = 230
    }
}
