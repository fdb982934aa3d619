/*
 * Returns a CaptureCoordinator built from the CaptureEnvironment found in the ServiceLocator, or
 * throws NotImplementedError naming that type plus a decoded suffix. decode has
 * KeyedDecodeCursor.prepare build a character buffer whose first four characters act as a header.
 * Each later character is XORed with one header character and passed, with its position and
 * cipherKey, to a reflectively loaded method that returns the decoded character. Reflective
 * Methods are cached in DynamicMethodLoader.methodCache, and their names come from methodName.
 */
package io.unico.sdk.capture

import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Supplies a [CaptureCoordinator] bound to the [CaptureEnvironment] registered in the [ServiceLocator].
 */
internal object CaptureSupplierSix : Lambda<Any>(0), Function0<Any> {
    // Seed bytes for the names of the reflectively loaded helper methods
    private var nameBytes: ByteArray? = byteArrayOf()
    /**
     * Only the low three bits are used, as the start argument for the character method's name.
     */
    private var nameSeed = 249
    /**
     * Passed to prepare after being XORed with a fixed constant, and passed unchanged to the
     * character method for every position.
     */
    private var cipherKey = 4863475370008054349L

    override fun invoke(): Any = capture()

    fun capture(): CaptureCoordinator {
        val dependency = ServiceLocator.resolve(CaptureEnvironment::class)
        if (dependency != null) {
            return CaptureCoordinator(dependency as CaptureEnvironment)
        }
        val simpleName = CaptureEnvironment::class.simpleName
        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
        // The seed is the sign of the packed group position: -1, 0 or 1.
        val suffix = decode("", if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1)
        throw NotImplementedError(simpleName + suffix.intern())
    }

    // Decodes every character after the four-character header using the key and its position
    private fun decode(encoded: String?, seed: Int): String {
        val chars = encoded?.toCharArray()
        val cursor = KeyedDecodeCursor()
        val data = KeyedDecodeCursor.prepare(cipherKey xor 0xc6df1a4dd63d7407uL.toLong(), chars, seed)
        // Positions 0 to 3 are the header and are not decoded; decoding starts at index 4.
        cursor.index = 4
        while (cursor.index < data.size) {
            cursor.offset = cursor.index - 4
            val position = cursor.index
            // Each position is XORed with the header character at index mod 4; for example, index
            // 6 uses data[2], and step is 2.
            val mixed = (data[cursor.index].code xor data[cursor.index % 4].code).toLong()
            val step = cursor.offset.toLong()
            val key = cipherKey
            val decodedChar = try {
                var charMethod = DynamicMethodLoader.methodCache[-1754741379]
                if (charMethod == null) {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val loaded = DynamicMethodLoader.loadClass(
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 44,
                        (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 719,
                        ExpandableListView.getPackedPositionGroup(0L).toChar()
                    ) as Class<*>
                    // With nameSeed 249, first is 1 and second is 0, so methodName gets a count of
                    // 0.
                    val first = (nameSeed and 7).toByte()
                    val second = (first - 1).toByte()
                    charMethod = loaded.getMethod(
                        methodName(first.toShort(), second.toInt(), second.toShort()),
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    DynamicMethodLoader.methodCache.put(-1754741379, charMethod)
                }
                (charMethod as Method).invoke(null, mixed, step, key) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The decoded character is written over its input in place, which is safe because
            // mixing only ever reads header positions 0–3.
            data[position] = decodedChar
            // cursor.index is never changed in this loop body, so the loop ends only if this
            // reflective call advances the cursor.
            try {
                var advanceMethod = DynamicMethodLoader.methodCache[1104599672]
                if (advanceMethod == null) {
                    val loaded = DynamicMethodLoader.loadClass(
                        28 - KeyEvent.keyCodeFromString(""),
                        2277 - TextUtils.getOffsetAfter("", 0),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                    ) as Class<*>
                    val first: Byte = 0
                    val second = first
                    advanceMethod = loaded.getMethod(
                        methodName(first.toShort(), second.toInt(), second.toShort()),
                        Any::class.java,
                        Any::class.java
                    )
                    DynamicMethodLoader.methodCache.put(1104599672, advanceMethod)
                }
                (advanceMethod as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the decoded part, after the four-character header, is returned.
        return String(data, 4, data.size - 4)
    }

    // Builds a method name from the seed bytes; each byte becomes one character
    private fun methodName(start: Short, step: Int, count: Short): String {
        // Both callers pass count 0 and step 0, so scaled and last are 0, and the name is one byte
        // equal to 106 minus four times start, without reading nameBytes.
        val scaled = count * 3
        var position = 4 - step * 3
        var value = 106 - start * 4
        val source = nameBytes
        val result = ByteArray(1 - scaled)
        val last = 0 - scaled
        var index = 0
        // With no source array, the value is increased by the old position; any step past index 0
        // would then fail on source!!.
        if (source == null) {
            val previous = position
            position++
            value += previous
        }
        while (true) {
            result[index] = value.toByte()
            if (index == last) {
                return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
            }
            index++
            val next = source!![position]
            position++
            value = next + value
        }
    }
}
