/*
 * Returns a CaptureController built from the CaptureEnvironment found in the ServiceLocator, or
 * throws NotImplementedError naming that type when none is registered. The error text appends a
 * suffix produced by decode, which first remaps charTable through one reflectively loaded method
 * and gets a key from another. It then reads the input codes from last to first, turning each into
 * a character by indexing the table and subtracting the key. Each reflective Method is fetched
 * once and stored in DynamicMethodLoader.methodCache under a fixed integer key, with its name
 * built by methodName from nameBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Supplies a [CaptureController] bound to the [CaptureEnvironment] registered in the [ServiceLocator].
 */
internal object CaptureSupplierFive : Lambda<Any>(0), Function0<Any> {
    // Seed bytes for the names of the reflectively loaded helper methods
    private var nameBytes: ByteArray? = byteArrayOf()
    private var nameSeed = 210
    /**
     * Together these two flags choose the path through decode: bytes when decodeFromBytes is true,
     * chars when only decodeFromChars is true, and the int array when both are false.
     */
    private var decodeFromBytes = true
    private var decodeFromChars = true
    /**
     * decode works on a remapped copy of this table on each call and never writes it back, so the
     * field keeps its starting contents.
     */
    private var charTable: CharArray? = charArrayOf()
    /**
     * Passed to the key method in decode; the Int that comes back is subtracted from every decoded
     * character code.
     */
    private var keyOffset = 224901049

    override fun invoke(): Any = capture()

    /**
     * The cast to CaptureEnvironment assumes that resolve returns an instance of the class it was
     * asked for.
     */
    fun capture(): CaptureController {
        val dependency = ServiceLocator.resolve(CaptureEnvironment::class)
        if (dependency != null) {
            return CaptureController(dependency as CaptureEnvironment)
        }
        val simpleName = CaptureEnvironment::class.simpleName
        // The offset argument is computed at run time from the fading edge length shifted right by
        // 16 bits, plus 127; decode adds it to byte codes before using them as table indices.
        val suffix = decode(null, (ViewConfiguration.getFadingEdgeLength() shr 16) + 127, null, "")
        // The suffix is interned before it is joined to the simple name to form the error message.
        throw NotImplementedError(simpleName + suffix.intern())
    }

    // Reads the encoded codes backwards, maps them through the character table and subtracts the key
    private fun decode(codes: IntArray?, offset: Int, chars: String?, bytes: String?): String {
        // ISO-8859-1 maps each character to exactly one byte, so byteCodes has the same length as
        // bytes.
        val byteCodes = bytes?.toByteArray(Charsets.ISO_8859_1)
        val charCodes = chars?.toCharArray()
        val cursor = DecodeCursor()
        var table = charTable
        // Each table entry is passed through the cached mapping method, and the results go into a
        // new array of the same size.
        if (table != null) {
            val mapped = CharArray(table.size)
            for (index in mapped.indices) {
                val mappedChar = try {
                    // A cache miss loads the class and calls getMethod; the Method is then stored
                    // so later entries and calls skip the lookup.
                    var mapMethod = DynamicMethodLoader.methodCache[1989253885]
                    if (mapMethod == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val loaded = DynamicMethodLoader.loadClass(
                            27 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            View.resolveSize(0, 0) + 2440,
                            (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        mapMethod = loaded.getMethod(
                            methodName(first.toShort(), second.toShort(), (second + 2).toByte()),
                            Int::class.javaPrimitiveType
                        )
                        DynamicMethodLoader.methodCache.put(1989253885, mapMethod)
                    }
                    (mapMethod as Method).invoke(null, table[index].code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException, so its cause is
                    // rethrown to surface the original exception; any other throwable is rethrown
                    // as it is.
                    throw e.cause ?: e
                }
                mapped[index] = mappedChar
            }
            table = mapped
        }
        // Computed once per decode call, then used for every character in whichever branch runs
        // below.
        val keyValue = try {
            var keyMethod = DynamicMethodLoader.methodCache[2121126195]
            if (keyMethod == null) {
                val loaded = DynamicMethodLoader.loadClass(
                    (ViewConfiguration.getEdgeSlop() shr 16) + 59,
                    Color.blue(0) + 1722,
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                ) as Class<*>
                val first: Byte = -1
                val second = (first + 1).toByte()
                keyMethod = loaded.getMethod(
                    methodName(first.toShort(), second.toShort(), (second + 1).toByte()),
                    Int::class.javaPrimitiveType
                )
                DynamicMethodLoader.methodCache.put(2121126195, keyMethod)
            }
            (keyMethod as Method).invoke(null, keyOffset) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (!decodeFromBytes) {
            if (decodeFromChars) {
                // On this path chars must not be null, or the !! throws a NullPointerException.
                cursor.length = charCodes!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    // The input is read backwards: with length 3, output index 0 takes element 2
                    // and index 2 takes element 0.
                    decoded[cursor.index] =
                        (table!![charCodes[cursor.length - 1 - cursor.index].code - offset].code - keyValue).toChar()
                    // The loop body never changes cursor.index itself, so the loop ends only if
                    // this reflective call advances the cursor.
                    try {
                        var advanceMethod = DynamicMethodLoader.methodCache[-511316555]
                        if (advanceMethod == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val loaded = DynamicMethodLoader.loadClass(
                                (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 33,
                                ExpandableListView.getPackedPositionGroup(0L) + 2818,
                                (1 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            advanceMethod = loaded.getMethod(
                                methodName(first.toShort(), second.toShort(), second),
                                Any::class.java,
                                Any::class.java
                            )
                            DynamicMethodLoader.methodCache.put(-511316555, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(decoded)
            }
            // Unlike the other two paths, this int-array path increments cursor.index itself
            // instead of calling a method.
            cursor.length = codes!!.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                decoded[cursor.index] = (table!![codes[cursor.length - 1 - cursor.index] - offset].code - keyValue).toChar()
                cursor.index++
            }
            return String(decoded)
        }
        cursor.length = byteCodes!!.size
        val decoded = CharArray(cursor.length)
        cursor.index = 0
        while (cursor.index < cursor.length) {
            // Bytes are signed (-128 to 127) and offset is added to them here, while the other
            // paths subtract it, so every sum must land inside the table's bounds.
            decoded[cursor.index] = (table!![byteCodes[cursor.length - 1 - cursor.index] + offset].code - keyValue).toChar()
            try {
                var advanceMethod = DynamicMethodLoader.methodCache[-511316555]
                if (advanceMethod == null) {
                    val loaded = DynamicMethodLoader.loadClass(
                        34 - ExpandableListView.getPackedPositionType(0L),
                        TextUtils.indexOf("", '0', 0, 0) + 2819,
                        ((Process.getThreadPriority(0) + 20) shr 6).toChar()
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    advanceMethod = loaded.getMethod(
                        methodName(first.toShort(), second.toShort(), second),
                        Any::class.java,
                        Any::class.java
                    )
                    DynamicMethodLoader.methodCache.put(-511316555, advanceMethod)
                }
                (advanceMethod as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(decoded)
    }

    // Builds a method name from the seed bytes; each byte becomes one character
    private fun methodName(start: Short, half: Short, seed: Byte): String {
        // All three callers pass start -1 and half 0, so last is 0 and the result holds a single
        // byte equal to 111 minus seed; the loop returns before nameBytes is read.
        var position = start + 4
        val last = half * 2
        var value = 111 - seed
        val source = nameBytes
        val result = ByteArray(last + 1)
        var index = 0
        // With no source array, the starting value is replaced; this still works only when last is
        // 0, because any later step dereferences source.
        if (source == null) {
            value = -position + last
        }
        while (true) {
            result[index] = value.toByte()
            position++
            if (index == last) {
                // Each byte is masked to 0–255 before it becomes a char, so negative bytes turn
                // into characters 128–255.
                return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
            }
            index++
            value = -source!![position] + value
        }
    }
}
